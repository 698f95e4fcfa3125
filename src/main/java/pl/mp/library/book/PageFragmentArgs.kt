/*
 * Passes a page id and an optional page name from BookActivity.openPage to PageFragment.
 * BookDataDao.getPage matches a row on either the id or the name.
 */
package pl.mp.library.book

import android.os.Bundle
import androidx.navigation.NavArgs

data class PageFragmentArgs(
  val pageId: Int = 0,
  val pageName: String? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("pageId", this.pageId)
    result.putString("pageName", this.pageName)
    return result
  }

  companion object {
    /**
     * Missing keys take the defaults: page 0 and no name.
     */
    @JvmStatic
    fun fromBundle(bundle: Bundle): PageFragmentArgs {
      bundle.setClassLoader(PageFragmentArgs::class.java.classLoader)
      val __pageId : Int
      // Unlike the required image name, a missing key does not throw; it gives page 0.
      if (bundle.containsKey("pageId")) {
        __pageId = bundle.getInt("pageId")
      } else {
        __pageId = 0
      }
      val __pageName : String?
      if (bundle.containsKey("pageName")) {
        __pageName = bundle.getString("pageName")
      } else {
        __pageName = null
      }
      return PageFragmentArgs(__pageId, __pageName)
    }
  }
}
