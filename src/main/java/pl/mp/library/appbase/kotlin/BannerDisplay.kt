package pl.mp.library.appbase.kotlin

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LifecycleObserver
import com.bumptech.glide.Glide
import pl.mp.library.appbase.custom.Analytics
import pl.mp.library.appbase.custom.LinkHelper

/**
 * A screen that shows the stored banners of its module.
 */
interface BannerDisplay : LifecycleObserver {
    var conf: BannerDisplayConf

    /**
     * Ids of what the screen shows; a banner whose contexts list holds one of them goes first.
     */
    fun findContext(): List<Int> = listOf()

    /**
     * The view group the banner is added to; 0 means none.
     */
    val layoutId: Int get() = 0

    fun displayBanner(activity: Activity) {
        val container = activity.findViewById<ViewGroup>(layoutId) ?: return
        val context = findContext()
        val dao = BannersDb.getInstance(activity).dao()
        val banner = dao.getBanners(conf.module)
            .sortedByDescending { banner -> banner.contextsList.any { it in context } }
            .firstOrNull { it.image?.data != null } ?: return
        val img = ImageView(activity)
        container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setupClick(img, banner)
        loadImage(img, banner, true)
        banner.displayCount++
        dao.incrementDisplay(banner)
        Analytics.log(activity, Analytics.BANNER_DISPLAY, analyticsBundle(banner))
    }

    fun setupClick(img: ImageView, banner: Banner) {
        img.setOnClickListener {
            Analytics.log(img.context, Analytics.BANNER_CLICK, analyticsBundle(banner))
            banner.action?.takeIf { it.isNotEmpty() }?.let { LinkHelper.handleDefault(img.context, it, true) }
        }
    }

    /**
     * Shows the stored image bytes; animated kinds play unless animate is false.
     */
    fun loadImage(img: ImageView, banner: Banner, animate: Boolean) {
        val request = Glide.with(img).load(banner.image?.data)
        (if (animate) request else request.dontAnimate()).into(img)
    }

    /**
     * A banner is shown once per display, so there is nothing to stop by default.
     */
    fun stopShowingBanners() {}

    private fun analyticsBundle(banner: Banner) = Bundle().apply {
        putString(Analytics.APP_MODULE, conf.module.toString())
        putString("item_id", banner.id.toString())
        putString("item_name", banner.name)
    }

    class BannerDisplayConf(val module: Int)
}
