/*
 * Looks up one image record by name in the book database, within the model's own coroutine scope.
 * It posts the result to imageLiveData, which holds null when no record has that name.
 */
package pl.mp.library.book.data

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import pl.mp.library.book.room.BookDatabase
import pl.mp.library.book.room.Image

class ImageViewModel(application: Application) : AndroidViewModel(application) {
    val imageLiveData = MutableLiveData<Image?>()

    fun loadImage(name: String) {
        viewModelScope.launch {
            imageLiveData.value = BookDatabase.getInstance(getApplication()).dao().getImage(name)
        }
    }
}
