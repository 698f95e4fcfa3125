/*
 * Shows one banner as a dialog that closes itself after a short delay or when its close button is
 * tapped. onCreateDialog looks up the banner by the id passed under PARAM_ID and, when it is
 * found, hands the image view to the BannerDisplay helpers setupClick and loadImage. A
 * CountDownTimer started in onResume and cancelled in onPause dismisses the dialog once TIMEOUT
 * has passed.
 */
package pl.mp.library.appbase.banners

import android.app.Dialog
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import pl.mp.library.appbase.R
import pl.mp.library.appbase.kotlin.BannerDisplay
import pl.mp.library.appbase.kotlin.BannersDb

import timber.log.Timber

class DialogAd : DialogFragment(), BannerDisplay {

    override var conf = BannerDisplay.BannerDisplayConf(1)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Timber.d("create")
        val dialog = Dialog(requireActivity())
        val banner = BannersDb.getInstance(requireActivity()).dao().getBannerWithImage(requireArguments().getInt(PARAM_ID))
        dialog.setContentView(R.layout.view_dialog_ad)

        dialog.findViewById<ImageView>(R.id.close).setOnClickListener { dismissAd() }

        val img = dialog.findViewById<ImageView>(R.id.bannerView)
        // With no stored banner for that id the dialog still opens, but no banner image is loaded
        // and no click handler is set.
        banner?.let {
            setupClick(img, it)
            loadImage(img, it, false)
        }
        return dialog
    }

    private fun dismissAd() {
        dialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Each resume starts the full TIMEOUT again, because onPause cancels the countdown instead
        // of pausing it.
        countDownTimer.start()
    }

    override fun onPause() {
        countDownTimer.cancel()
        super.onPause()
    }


    /**
     * The interval equals the 1500 ms total, so onTick has nothing to do and only onFinish
     * matters.
     */
    private val countDownTimer = object : CountDownTimer(TIMEOUT, TIMEOUT) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            dismissAd()
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    override fun stopShowingBanners() {
        super.stopShowingBanners()
    }

    companion object {
        const val TIMEOUT = 1500L
        const val PARAM_ID = "bannerId"
    }
}
