/*
 * Returns the activity's own ViewModelStore on each call, so ViewModels obtained through it share
 * the activity's scope.
 */
package pl.mp.library.book

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class BookActivityStoreProvider(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
