package pl.mp.library.book.data

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The page shown in the book screen: a Struct for a chapter, an Image for an image.
 */
class PageInfoViewModel : ViewModel() {
    val pageLiveData = MutableLiveData<Any>()
}
