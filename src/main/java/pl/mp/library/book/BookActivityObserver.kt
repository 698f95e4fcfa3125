/*
 * Wraps a plain lambda as a LiveData Observer and forwards each value to it. Because the lambda is
 * exposed as the function delegate, equality and hashing follow the wrapped function.
 */
package pl.mp.library.book

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class BookActivityObserver(
    private val action: (Any?) -> Unit,
) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = action

    override fun onChanged(value: Any?) {
        action(value)
    }

    // Two adapters are equal when they wrap the same function.
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
