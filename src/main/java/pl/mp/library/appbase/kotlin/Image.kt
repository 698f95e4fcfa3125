package pl.mp.library.appbase.kotlin

import android.content.res.Resources
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.util.Date
import kotlin.math.roundToInt

/**
 * Also the images table that BannerDao_Impl reads and writes: columns take the property names.
 */
@Entity(tableName = "images")
class Image(
    @SerializedName("image_id")
    @PrimaryKey
    var id: Int,

    @SerializedName("image_url")
    var url: String?,

    @SerializedName("image_v")
    var width: Int,

    @SerializedName("image_h")
    var height: Int,

    @SerializedName("image_action_rect")
    var actionRect: MutableList<Int>,

    @SerializedName("image_kind_idx")
    var kindId: Int,

    @SerializedName("created_on")
    var createdOn: Date,

    @SerializedName("updated_on")
    var updatedOn: Date,

    @ColumnInfo // kept by Room although transient for Gson
    @Transient
    var data: ByteArray? = null
) {
    /**
     * Example: width 2000, height 600, density 2 gives ratio 2, then 300 * 2 = 600 pixels. An
     * image narrower than 500 pixels keeps ratio 1.
     */
    val properHeight: Int
        get() {
            val ratio = (width / 1000.0).roundToInt().coerceAtLeast(1)
            val proportionalHeight = (height / ratio) * Resources.getSystem().displayMetrics.density
            return proportionalHeight.toInt()
        }

    /**
     * Converts pixel height to dp: height 300 at density 2 gives 150.dp.
     */
    fun getHeight(density: Density): Dp {
        return (height / density.density).toInt().dp
    }

    companion object {
        const val STATIC = 1
        const val ANIMATED = 2
    }
}
