/*
 * Shows a full-screen paywall dialog whose layout and behaviour are chosen by an integer screen
 * code passed in the fragment arguments. onCreate reads the arguments, onCreateView inflates one
 * of three layouts for that code, and onViewCreated wires whichever buttons that layout contains.
 * It also observes billing LiveData to show the subscription price and to close when a purchase
 * appears. Login runs as a separate activity whose result comes back through onActivityResult;
 * closing the dialog may also close the host screen.
 */
package com.bribenex.mcmtextbook.paid

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.bribenex.mcmtextbook.McmPref
import com.bribenex.mcmtextbook.R
import java.util.Date
import pl.mp.library.appbase.auth.AuthenticatorActivity
import pl.mp.library.appbase.billing.BillingProvider
import pl.mp.library.appbase.custom.LinkHelper
import pl.mp.library.book.data.BookInfo
import pl.mp.mcmaster.databinding.FragmentFirstRunBinding
import pl.mp.mcmaster.databinding.FragmentSubscriptionReminderBinding
import pl.mp.mcmaster.databinding.FragmentTrialEndedBinding
import timber.log.Timber

class PaidDialog : DialogFragment() {
    companion object {
        const val PARAM_SCREEN = "screen"
        const val PARAM_SKIP = "skip"
        /**
         * Screen codes read from PARAM_SCREEN; any other value, including the default 0, makes
         * onCreateView finish the host activity.
         */
        const val SCREEN_FIRST_RUN = 1
        const val SCREEN_TRIAL_ENDED = 2
        const val SCREEN_NO_ACCOUNT = 3
        const val SCREEN_SUBSCRIPTION_SCREEN = 4

        /**
         * Request code that onActivityResult matches to recognise the login result.
         */
        const val REQUEST_LOGIN = 76
    }

    /**
     * Assigned in onViewCreated, so onDismiss relies on the view having been created first.
     */
    private lateinit var billingProvider: BillingProvider

    var screenParam: Int = 0
    var skipParam: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-dialog theme, together with the MATCH_PARENT layout set in onStart, makes the
        // dialog cover the whole screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Missing arguments fall back to screen 0 and skip false.
        screenParam = arguments?.getInt(PARAM_SCREEN) ?: 0
        skipParam = arguments?.getBoolean(PARAM_SKIP) ?: false
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * onBackPressed runs before super.onDismiss, so the host screen is left while the dialog is
     * still being torn down.
     */
    override fun onDismiss(dialog: DialogInterface) {
        Timber.d("onDismiss")
        // Without access to the content, leave the screen unless paid chapters are only blurred
        if (!billingProvider.userEligible("31") && !listOf(SCREEN_FIRST_RUN).contains(screenParam) && !
                BookInfo.Book.find().config.blurPaidChapters
        ) {
            activity?.onBackPressed()
        }
        super.onDismiss(dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return when (screenParam) {
            SCREEN_FIRST_RUN -> FragmentFirstRunBinding.inflate(layoutInflater).root
            SCREEN_TRIAL_ENDED, SCREEN_NO_ACCOUNT -> FragmentTrialEndedBinding.inflate(inflater).root
            SCREEN_SUBSCRIPTION_SCREEN -> FragmentSubscriptionReminderBinding.inflate(inflater).root
            else -> {
                requireActivity().finish()
                FragmentFirstRunBinding.inflate(layoutInflater).root
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The application object must implement BillingProvider, or this cast throws.
        billingProvider = activity?.application as BillingProvider

        screenParam.let { screen ->
            if (screen == SCREEN_NO_ACCOUNT) {
                view.findViewById<TextView>(R.id.tv_expire_date)?.setText(R.string.registraion_pre_existing_accounts)
                skipParam = true
            }
        }

        // Each lookup is null-safe because the three layouts hold different subsets of these
        // views.
        view.findViewById<TextView>(R.id.tv_remind_later)?.let { textView ->
            textView.setOnClickListener { dismiss() }
            textView.visibility = if (skipParam) View.VISIBLE else View.GONE
        }
        view.findViewById<Button>(R.id.btn_continue)?.let { button ->
            button.setOnClickListener { dismiss() }
        }
        try {
            view.findViewById<Button>(R.id.btn_subscribe)?.let { button ->
                button.setOnClickListener { billingProvider.billingUi.showPurchaseFlow(requireActivity() as AppCompatActivity) }
            }
        } catch (e: java.lang.Exception) {
            Timber.e(e)
        }
        view.findViewById<Button>(R.id.btn_register)?.let { button ->
            button.setOnClickListener {
                LinkHelper.handleDefault(
                    requireContext(), "https://accounts.example/konto/rejestracja/krok-1?lng=en&" +
                            AuthenticatorActivity.getLinkParams(requireContext()), false
                )
            }
        }
        view.findViewById<Button>(R.id.btn_login)?.let { button ->
            button.setOnClickListener {
                // The result is delivered to onActivityResult under REQUEST_LOGIN.
                startActivityForResult(Intent(requireActivity(), LoginActivity::class.java), REQUEST_LOGIN)
            }
        }
       

        when (screenParam) {
            SCREEN_SUBSCRIPTION_SCREEN -> {
                // An expiration value of exactly 0 selects the expired wording; any other value,
                // past or future, selects expires-on.
                val resourceId = if (ContentAccessUtils().getExpirationDate(requireContext()) == 0L) {
                    R.string.registraion_expired_on
                } else {
                    R.string.registraion_expires_on
                }
                view.findViewById<TextView>(R.id.tv_expire_date)
                    ?.let { it.text = getString(resourceId, ContentAccessUtils().getExpirationDateString(requireContext())) }
                // Tied to this fragment's lifecycle; the first non-empty purchase list closes the
                // dialog and rebuilds the activity so it re-checks access.
                billingProvider.billingLifecycle?.purchases?.observe(this) {
                    if ((it ?: listOf()).isNotEmpty()) {
                        dismiss()
                        activity?.recreate()
                    }
                }
            }
            SCREEN_TRIAL_ENDED -> {
                // Integer division, so a value of 20 gives 2 and 6 gives 0.
                val days = getString(R.string.registraion_registered_trial_info, McmPref.license_daysAfterActivation / 7)
                view.findViewById<TextView>(R.id.tv_expire_date)?.let { it.text = days }
            }
        }

        // Runs for every screen but acts only on the subscription screen, where it replaces the
        // subscribe listener set earlier.
        billingProvider.billingLifecycle?.skusWithSkuDetails?.observe(this) {
            if (!(listOf(SCREEN_SUBSCRIPTION_SCREEN).contains(screenParam))) {
                return@observe
            }
            // getValue and first() throw if the first subscription id has no details or the id
            // list is empty.
            val productDetails = it.getValue(billingProvider.skuSubsList.first())
            FragmentSubscriptionReminderBinding.bind(view).apply {
                btnSubscribe.setOnClickListener {
                    billingProvider.billingUi.showPurchaseFlow(activity as AppCompatActivity)
                }
                tvPriceText.text = getString(
                    if (ContentAccessUtils().getExpirationDate(requireContext()) < Date().time) R.string.registraion_expired_payment
                    else R.string.registraion_reminder_payment, productDetails.subscriptionOfferDetails?.first()?.pricingPhases?.pricingPhaseList?.first()?.formattedPrice
                )
            }
        }
    }

    @Suppress("DeprecatedCallableAddReplaceWith")
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful login is handled; cancelling leaves the dialog open.
        when (requestCode) {
            REQUEST_LOGIN -> {
                if (resultCode == Activity.RESULT_OK) {
                    Timber.d("Login OK")
                    // The worker is started before the activity is recreated, so it is launched
                    // with the fragment's context while still attached.
                    SubscrInfoWorker.runOnce(requireContext())
                    dismiss()
                    requireActivity().recreate()
                }
            }
        }
        // super is called for every request code, after the login case has been handled.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
