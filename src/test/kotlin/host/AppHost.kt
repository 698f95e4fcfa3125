/*
 * Runs the packaged app end to end inside Robolectric. The launch intent comes from the package
 * manager, and the activity class named in each intent is loaded by reflection. The test waits for
 * the splash to finish, builds the screen it hands over to, and then waits a fixed five seconds.
 * It prints the texts of the views that are shown, found depth-first, and draws the decor view
 * into a bitmap using native graphics.
 */
package host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bribenex.mcmtextbook.McMasterApp
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testutil.StubServer
import testutil.waitFor

/**
 * The start command's host (README): Robolectric launches the app's launcher activity from the
 * manifest as a phone would, lets the splash run into the next screen, then prints the texts on
 * screen and saves a screenshot to target/screenshot.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = McMasterApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: android.content.Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    @Test
    fun start() {
        StubServer.start()
        val app = RuntimeEnvironment.getApplication()
        val splash = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        println("Started ${splash.javaClass.name}")
        waitFor(60) { splash.isFinishing }
        val screen = launch(shadowOf(app).nextStartedActivity)
        println("Now showing ${screen.javaClass.name}")
        val until = System.currentTimeMillis() + 5000
        // waitFor serves only as a pause here: its condition turns true after five seconds of
        // wall-clock time, letting background loading settle before the screen is read.
        waitFor(10) { System.currentTimeMillis() > until }

        val root = screen.window.decorView
        // Hidden views and their whole subtrees are skipped, blank texts are dropped, and views
        // that are neither text views nor containers add nothing.
        fun texts(view: View): List<String> = when {
            !view.isShown -> listOf()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> listOf()
        }
        texts(root).forEach { println("  | $it") }
        // The bitmap takes the decor view's laid-out size; PNG ignores the quality argument, so
        // the file is lossless.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png")
    }
}
