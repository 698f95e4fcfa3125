package com.bribenex.mcmtextbook

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.bribenex.mcmtextbook.paid.ContentAccessUtils
import com.bribenex.mcmtextbook.paid.PaidDialog
import pl.mp.library.appbase.banners.DialogAd
import pl.mp.library.appbase.custom.BaseActivity
import pl.mp.library.appbase.custom.UpdatableApp
import pl.mp.library.appbase.kotlin.BannersDb
import pl.mp.library.book.data.BookInfo
import pl.mp.library.book.data.BookLinkHelper
import pl.mp.library.book.network.BookWorker
import pl.mp.library.feeds.FeedListFragment

/**
 * The main screen: the book, favourites, news and about. Starts the app's background work.
 */
class MenuActivity : BaseActivity(), UpdatableApp {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)
        findViewById<android.view.View>(R.id.btn_book).setOnClickListener { openBook() }
        findViewById<android.view.View>(R.id.btn_favourites).setOnClickListener { show(FavFragment()) }
        findViewById<android.view.View>(R.id.btn_news).setOnClickListener { show(NewsFragment()) }
        findViewById<android.view.View>(R.id.btn_about).setOnClickListener { startActivity(Intent(this, AboutActivity::class.java)) }
        if (savedInstanceState != null) return

        show(FavFragment())
        MigrationUtils.handleUpdate(this)
        BookWorker.runUpdate(this)
        BookWorker.Tasks().addPeriodicUpdates(this)
        ContentAccessUtils().apply {
            setUserProperty(this@MenuActivity)
            addInfoWorker(this@MenuActivity)
            showReminderIfApplicable(this@MenuActivity)
        }
        if (McmPref.showFreeAppNotice) {
            McmPref.showFreeAppNotice = false
            PaidDialog().apply { arguments = bundleOf(PaidDialog.PARAM_SCREEN to PaidDialog.SCREEN_FIRST_RUN) }
                .show(supportFragmentManager, "paid_dialog")
        }
        checkUpdate(this)
        BannersDb.getInstance(this).dao().getBanners(DIALOG_BANNER_MODULE).firstOrNull()?.let {
            DialogAd().apply { arguments = bundleOf(DialogAd.PARAM_ID to it.id) }.show(supportFragmentManager, "dialog_ad")
        }
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.menu_container, fragment).commit()
    }

    /**
     * Opens the book at its main chapter, once it is downloaded.
     */
    private fun openBook() {
        if (!BookInfo.checkIfBookWasDownloaded(AppFlavour.book.id)) {
            Toast.makeText(this, R.string.book_downloading, Toast.LENGTH_SHORT).show()
            return
        }
        val book = BookInfo.get(AppFlavour.book.id)
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${BookLinkHelper.SCHEME}://chapter/${book.mainPage}"))
            .putExtra("name", book.toString()))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == UpdatableApp.REQUEST_UPDATE) handleUpdateResult(this, resultCode)
    }

    /**
     * This app's news feed.
     */
    class NewsFragment : FeedListFragment() {
        override fun prepareUrl() = "news/mcmtextbook"
    }

    companion object {
        /** The banners module DialogAd shows */
        const val DIALOG_BANNER_MODULE = 1
    }
}
