/*
 * Returns the activity's default ViewModel factory on every call, shaped as a function so it can
 * be passed where a factory producer is expected.
 */
package pl.mp.library.book

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class BookActivityFactoryProvider(
    private val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
