/*
 * A base launch screen that installs the system splash screen, records the first launch time, sets
 * up Firebase Remote Config, fetches it and then moves on. Subclasses supply the layout, an
 * optional defaults XML and the Intent to open. remoteConfig is lateinit, so setupRemoteConfig
 * must run before any fetch, as onCreate orders them. Whether a fetch succeeds or fails,
 * afterFetch runs, which by default starts intentToStart and finishes this screen.
 */
package pl.mp.library.appbase.custom

import android.content.Intent
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.annotation.XmlRes
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import java.util.Date
import pl.mp.library.appbase.kotlin.AppData
import timber.log.Timber

abstract class SplashActivity : BaseActivity() {

	private lateinit var remoteConfig: FirebaseRemoteConfig

	@get:LayoutRes
	abstract val layoutRes: Int

	@get:XmlRes
	abstract val config: Int

	abstract val intentToStart: Intent

	override fun onCreate(savedInstanceState: Bundle?) {
		// Handle the splash screen transition.
		installSplashScreen()
		// The splash screen is installed before super.onCreate, as the splashscreen library
		// requires.
		super.onCreate(savedInstanceState)

		setContentView(layoutRes)
		setFirstTimeRun()
		setupRemoteConfig()
		fetchRemoteConfig()
	}

	override fun onRestart() {
		super.onRestart()
		fetchRemoteConfig()
	}

	private fun setupRemoteConfig() {
		remoteConfig = Firebase.remoteConfig
		val configSettings = remoteConfigSettings {
			// Within an hour of a successful fetch, cached values are used instead of a network
			// call; a fetch gives up after ten seconds.
			minimumFetchIntervalInSeconds = 3600
			fetchTimeoutInSeconds = 10
		}
		remoteConfig.setConfigSettingsAsync(configSettings)
		// 0 means the subclass has no defaults resource.
		if (config != 0) remoteConfig.setDefaultsAsync(config)
		remoteConfig.addOnConfigUpdateListener(object : ConfigUpdateListener {
			override fun onUpdate(configUpdate: ConfigUpdate) {
				// Real-time updates are applied at once, not on the next launch.
				remoteConfig.activate()
			}

			override fun onError(error: FirebaseRemoteConfigException) {
				Timber.e(error, "Firebase Remote Config: update failed")
			}
		})
	}

	private fun fetchRemoteConfig() {
		remoteConfig.fetchAndActivate()
			.addOnCompleteListener(this) { task ->
				if (task.isSuccessful) {
					Timber.i("Firebase Remote Config: fetch successful")
				} else {
					Timber.e("Firebase Remote Config: fetch failed")
				}
				// This runs on failure too, so a slow or offline network never blocks startup. The
				// listener is tied to this activity and is dropped in onStop, so onRestart fetches
				// again.
				afterFetch()
			}
	}


	/**
	 * startNextActivity is private, so an override must call super.afterFetch() to leave the
	 * splash screen.
	 */
	open fun afterFetch() {
		startNextActivity()
	}

	private fun startNextActivity() {
		startActivity(intentToStart)
		// Finishing keeps Back from returning to the splash screen.
		finish()
	}

	private fun setFirstTimeRun() {
		// 0 means unset, so only the first launch stores its time in epoch milliseconds.
		if (AppData.firstTimeRun == 0L)
			AppData.firstTimeRun = Date().time
	}

}
