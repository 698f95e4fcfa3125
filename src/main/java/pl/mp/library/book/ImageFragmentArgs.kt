/*
 * Carries the image name that BookActivity.openImage hands to the image screen. toBundle stores it
 * under the key "imageName", and fromBundle reads that same key back, so the two must stay in
 * step.
 */
package pl.mp.library.book

import android.os.Bundle
import androidx.navigation.NavArgs

data class ImageFragmentArgs(
  val imageName: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("imageName", this.imageName)
    return result
  }

  companion object {
    /**
     * imageName is required: a missing or null value throws.
     */
    @JvmStatic
    fun fromBundle(bundle: Bundle): ImageFragmentArgs {
      bundle.setClassLoader(ImageFragmentArgs::class.java.classLoader)
      // Declared without a value, so the compiler checks that each branch below either assigns it
      // or throws.
      val __imageName : String?
      if (bundle.containsKey("imageName")) {
        __imageName = bundle.getString("imageName")
        if (__imageName == null) {
          throw IllegalArgumentException("Argument \"imageName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"imageName\" is missing and does not have an android:defaultValue")
      }
      return ImageFragmentArgs(__imageName)
    }
  }
}
