package pl.mp.library.appbase.kotlin

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import java.util.Date

/**
 * Implemented by the hand-written BannerDao_Impl.
 */
@Dao
interface BannerDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(banner: Banner)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(img: Image)

    @Update
    fun incrementDisplay(banner: Banner)

    @Query("UPDATE banners SET displayCount = 0")
    fun resetDisplayCount()

    @Query("DELETE FROM images WHERE id = :id")
    fun deleteImage(id: Int)

    /**
     * The module's banners shown now, each with its image.
     */
    @Transaction
    fun getBanners(module: Int): List<Banner> =
        getAll(Date().time, module).onEach { it.image = getImage(it.imageId) }

    @Transaction
    fun getBannerWithImage(id: Int): Banner? =
        getBanner(id)?.also { it.image = getImage(it.imageId) }

    @Query("SELECT * FROM banners WHERE :date BETWEEN startDate AND endDate AND moduleId = :module AND (displayCount < displayLimit OR displayLimit = 0)")
    fun getAll(date: Long, module: Int): List<Banner>

    @Query("SELECT * from images WHERE id = :id")
    fun getImage(id: Int): Image?

    @Query("SELECT * from banners WHERE id = :id")
    fun getBanner(id: Int): Banner?

    @Query("SELECT count(*) FROM banners")
    fun count(): Int

    @Query("DELETE FROM banners WHERE id NOT IN (:ids)")
    fun deleteBannersNotIn(ids: List<Int>)

    @Query("DELETE FROM images WHERE id NOT IN (:ids)")
    fun deleteImagesNotIn(ids: List<Int>)
}

@Dao
interface HighlightedDao
