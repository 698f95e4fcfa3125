package testutil

import android.app.Application
import com.chibatching.kotpref.Kotpref
import com.google.firebase.FirebaseApp
import pl.mp.library.appbase.custom.AppConfigProvider
import pl.mp.library.appbase.kotlin.AppConfig

/**
 * The application of the library tests: what the app's own application sets up for the libraries.
 */
class TestApp : Application(), AppConfigProvider {
    override fun onCreate() {
        super.onCreate()
        Kotpref.init(this)
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(this)
    }

    override fun get(): AppConfig = AppConfig.CONFIG
}
