package pl.mp.library.appbase.kotlin

import android.content.res.Resources
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.room.ColumnInfo
import androidx.room.Ignore
import com.google.gson.annotations.SerializedName
import java.util.Date
import kotlin.math.roundToInt

class Image(
    @SerializedName("image_id")
    @ColumnInfo(name = "image_id")
    var id: Int,

    @SerializedName("image_url")
    @ColumnInfo(name = "image_url")
    var url: String?,

    @SerializedName("image_v")
    @ColumnInfo(name = "image_v")
    var width: Int,

    @SerializedName("image_h")
    @ColumnInfo(name = "image_h")
    var height: Int,

    @SerializedName("image_action_rect")
    @ColumnInfo(name = "image_action_rect")
    var actionRect: MutableList<Int>,

    @SerializedName("image_kind_idx")
    @ColumnInfo(name = "image_kind_idx")
    var kindId: Int,

    @SerializedName("created_on")
    @ColumnInfo(name = "created_on")
    var createdOn: Date,

    @SerializedName("updated_on")
    @ColumnInfo(name = "updated_on")
    var updatedOn: Date,

    @Ignore
    @Transient
    var data: ByteArray? = null
) {
    /**
     * Example: width 2000, height 600, density 2 gives ratio 2, then 300 * 2 = 600 pixels.
     */
    val properHeight: Int
        get() {
            val ratio = (width / 1000.0).roundToInt()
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
