package pl.mp.library.appbase.kotlin

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.util.Date

/**
 * One banner of the banners JSON, stored in the banners table (see BannerDao_Impl for its columns).
 */
@Entity(tableName = "banners")
class Banner {
    @PrimaryKey
    var id: Int = 0
    var name: String = ""
    var action: String? = null
    var restrictionId: Int = 0
    var restrictionList: List<Int> = listOf()
    var poolStatus: Int = 0
    var hideStatus: Int = 0
    var matchStatus: Int = 0
    var sponsorId: Int = 0
    var platformsList: List<Int> = listOf()
    var applicationsList: List<Int> = listOf()
    var moduleId: Int = 0
    var pageList: List<Int> = listOf()
    /** 0 means no cap */
    var displayLimit: Int = 0
    var contextId: Int = 0
    var contextsList: List<Int> = listOf()
    var startDate: Date = Date(0)
    var endDate: Date = Date(0)
    var createdOn: String = ""
    var updatedOn: String = ""
    var multiplier: Int = 1
    var displayMode: Int = 0
    var legal: Int = 0
    var imageId: Int = 0
    var displayCount: Int = 0

    /** As sent in the JSON; the first one is stored */
    @Ignore
    var images: List<Image> = listOf()

    /** The stored image, filled by BannerDao.getBannerWithImage and getBanners */
    @Ignore
    var image: Image? = null

    companion object {
        const val APP_MOBILE = 1
        const val APP_ANDROID = 2
    }
}

class BannerResponse(val banners: List<Banner> = listOf(), val updated: String = "")

class HighlightedResponse(val highlighted: List<Highlighted> = listOf(), val updated: String = "")
