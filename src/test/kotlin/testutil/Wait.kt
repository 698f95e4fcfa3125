package testutil

import org.robolectric.shadows.ShadowLooper

/**
 * Runs the main looper until the condition holds (background work posts its results there).
 */
fun waitFor(seconds: Int = 60, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + seconds * 1000L
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
}
