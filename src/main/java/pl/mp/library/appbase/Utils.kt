package pl.mp.library.appbase

import android.graphics.Bitmap
import android.graphics.Color
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

object Utils {
    val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT)

    fun bitmapToBytes(bitmap: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        return stream.toByteArray()
    }

    /**
     * Null when the file cannot be read.
     */
    fun fileToBytes(file: File): ByteArray? = if (file.canRead()) file.readBytes() else null

    /**
     * Scales each colour channel by factor (0.8f darkens by a fifth), keeping alpha.
     */
    fun changeColor(color: Int, factor: Float): Int {
        fun scale(channel: Int) = (channel * factor).toInt().coerceIn(0, 255)
        return Color.argb(Color.alpha(color), scale(Color.red(color)), scale(Color.green(color)), scale(Color.blue(color)))
    }
}
