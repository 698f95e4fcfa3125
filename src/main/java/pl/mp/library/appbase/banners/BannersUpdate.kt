/*
 * Refreshes the locally stored banner set from a remote JSON feed, at most once an hour unless
 * forced. update copies the feed name and path from the application's AppConfigProvider into
 * BannerApi. It then checks AppData.bannerLastCheck on a background coroutine, fetches the
 * response and hands it to saveBanners on the IO dispatcher. saveBanners filters banners for this
 * app and platform, keeps earlier display counts, reuses or downloads each banner's first image,
 * writes rows through BannerDao and removes rows not written in this run. Weekly display-count
 * resets and storing the feed date come after that pruning.
 */
package pl.mp.library.appbase.banners

import android.content.Context
import android.graphics.Bitmap

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestOptions

import java.net.SocketTimeoutException
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.google.firebase.crashlytics.FirebaseCrashlytics

import pl.mp.library.appbase.Utils
import pl.mp.library.appbase.custom.AppConfigProvider
import pl.mp.library.appbase.kotlin.AppData
import pl.mp.library.appbase.kotlin.Banner
import pl.mp.library.appbase.kotlin.BannerApi
import pl.mp.library.appbase.kotlin.BannerDao
import pl.mp.library.appbase.kotlin.BannerResponse
import pl.mp.library.appbase.kotlin.BannersDb
import pl.mp.library.appbase.kotlin.Image
import pl.mp.library.appbase.legacy.LegacyServerInfo

import timber.log.Timber

class BannersUpdate(val context: Context) {

    /**
     * Background scope for the refresh; the finally block cancels it once the launched work ends,
     * whether that work succeeded or threw.
     */
    private val scope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Default) 


    fun update(forced: Boolean = false) {

        BannerApi.BANNER_FILE = (context.applicationContext as AppConfigProvider).get().bannerName
        BannerApi.BANNER_LINK = (context.applicationContext as AppConfigProvider).get().bannerPath

        // Without a path no request is made and the last-check time stays as it was.
        if (BannerApi.BANNER_LINK.isEmpty()) {
            Timber.w("No JSON address")
            return
        }


        scope.launch {
            try {
                val lastCheckDate = AppData.bannerLastCheck
                // A null parse result becomes 0, which makes the elapsed time large enough to
                // start a fetch.
                val lastCheckTime = BannerApi.formatter.parse(lastCheckDate)?.time ?: 0

                val now = Date().time
                val diff = now - lastCheckTime
                val diffHours = TimeUnit.HOURS.toMillis(1)

                // One hour is 3,600,000 ms, so a check made 30 minutes ago gives a diff of
                // 1,800,000 and nothing is fetched unless forced is true.
                if (diff >= diffHours || forced) {
                    Timber.i("Pobieranie JSONA")
                    val api = BannerApi.create()
                    val response = api.getBannersAsync()


                    Timber.i("Zapisywanie banerow")
                    withContext(Dispatchers.IO) {
                        saveBanners(response)
                    }
                    // Stamped only after saveBanners returns, so a failed fetch or save keeps the
                    // old time and the next call tries again.
                    AppData.bannerLastCheck = BannerApi.formatter.format(Date())
                    Timber.i("Koniec BannerUpdate")
                }
            } catch (e: Throwable) {
                // Any failure, whether parse, network or database, is only logged to Crashlytics.
                FirebaseCrashlytics.getInstance().log("Nieudana aktualizacja banerów: ${e.localizedMessage}")
            } finally {
                scope.cancel()
            }
        }

    }






    private fun saveBanners(response: BannerResponse) {
        Timber.i("Banners (" + response.banners.size + ") date: " + response.updated)

        val bannerDao: BannerDao = BannersDb.getInstance(context).dao()

        val imageIds: MutableList<Int> = ArrayList()
        val bannerIds: MutableList<Int> = ArrayList()

        // Keeps banners that list both the mobile application and the Android platform and whose
        // end date is still ahead.
        val list = response.banners.filter { it.applicationsList.contains(Banner.APP_MOBILE) }
            .filter { it.platformsList.contains(Banner.APP_ANDROID) }
            .filter { it.endDate.after(Date()) }

        for (b in list) {
            // For a non-doctor user a banner is skipped only when its restriction list has 1
            // without 0: [1] is skipped, while [0, 1] and [] are kept; LegacyServerInfo.isDoctor
            // keeps every banner.
            if (LegacyServerInfo.isDoctor || b.restrictionList.contains(0) || !b.restrictionList.contains(1)) {
                // first() throws on an empty images list, which aborts the whole save and lands in
                // update's catch.
                var image = b.images.first()
                b.imageId = image.id

                val banner = bannerDao.getBanner(b.id)
                // Carries the stored display count over, so rewriting the row keeps how often it
                // has been shown.
                banner?.let { b.displayCount = it.displayCount }

                val dbImage = bannerDao.getImage(b.imageId)
                // A stored image with the same updatedOn replaces the feed image, so its saved
                // data is reused and nothing is downloaded; a changed updatedOn means a fresh
                // download.
                dbImage?.takeIf { it.updatedOn == image.updatedOn }?.let { image = it }

                if (image.data == null) {
                    downloadImage(image)
                }

                // Banners whose image could not be fetched are neither written nor added to the id
                // lists, so the deletes below also remove any older copy of them.
                if (image.data != null) {
                    bannerDao.insert(image)
                    bannerDao.insert(b)

                    bannerIds.add(b.id)
                    imageIds.add(b.imageId)
                }
            }
        }

        // Removes banners and images that were not written in this run.
        bannerDao.deleteBannersNotIn(bannerIds)
        bannerDao.deleteImagesNotIn(imageIds)

        resetDisplayLimits(bannerDao)

        AppData.bannerJsonDate = response.updated


        BannersDb.destroyInstance()
    }

    /**
     * Fills i.data in place; saveBanners checks data afterwards to see whether the download
     * worked.
     */
    private fun downloadImage(i: Image) {
        Timber.d("Downloading: %s", i.url)
        try {
            // A static image is decoded to a bitmap and re-encoded. Other kinds are stored as raw
            // bytes. Errors are only logged, leaving data null.
            if (i.kindId == Image.STATIC) {
                // The Glide disk cache is skipped and the request has a 5000 ms timeout; get()
                // blocks the calling thread, which here is the IO dispatcher.
                val srcFutureBm: FutureTarget<Bitmap> = Glide.with(context)
                    .asBitmap()
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .load(i.url)
                    .timeout(5000)
                    .submit()
                i.data = Utils.bitmapToBytes(srcFutureBm.get())
                Glide.with(context).clear(srcFutureBm)
            } else {
                val downloadFile = Glide.with(context).downloadOnly().load(i.url).timeout(5000).submit()
                // 900 * 1024 is 921,600 bytes; a null result also leaves data unset.
                val bytes = Utils.fileToBytes(downloadFile.get())
                Glide.with(context).clear(downloadFile)

                // Files larger than 900 kB are not stored
                if (bytes != null && bytes.size <= 900 * 1024) {
                    i.data = bytes
                }
            }
        } catch (e: SocketTimeoutException) {
            Timber.w(e.cause)
        } catch (e: GlideException) {
            Timber.e("Glide: " + e.message)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun resetDisplayLimits(bannerDao: BannerDao) {
        val today = Calendar.getInstance()
        // Counts reset whenever the current week of the year differs from the stored one: stored
        // 12 with the current week 13 resets them and stores 13.
        val isTime = today[Calendar.WEEK_OF_YEAR] != AppData.bannerDisplayLimitResetPeriod
        if (isTime) {
            bannerDao.resetDisplayCount()
            AppData.bannerDisplayLimitResetPeriod = today[Calendar.WEEK_OF_YEAR]
        }
    }

}
