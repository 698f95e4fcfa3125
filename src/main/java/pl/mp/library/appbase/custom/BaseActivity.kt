/*
 * A base activity that applies the locale chosen through LocaleManager to its context. On every
 * resume it also checks the Play update service and resumes an immediate in-app update that is
 * still in progress.
 */
package pl.mp.library.appbase.custom

import android.content.Context
import android.content.ContextWrapper
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import pl.mp.library.appbase.LocaleManager
import timber.log.Timber

open class BaseActivity : AppCompatActivity() {

	@CallSuper
	override fun attachBaseContext(base: Context) {
		// Wrapping the base context here makes resources load in the selected locale.
		super.attachBaseContext(ContextWrapper(LocaleManager.setLocaleContext(base)))
	}

	override fun onResume() {
		super.onResume()
		// A new manager is created on each resume, and the check runs asynchronously.
		val appUpdateManager = AppUpdateManagerFactory.create(this)
		val appUpdateInfoTask = appUpdateManager.appUpdateInfo
		
		appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
			if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
				Timber.d("Update in progress")
				// Resumes the update as IMMEDIATE, and the result comes back under
				// UpdatableApp.REQUEST_UPDATE.
				appUpdateManager.startUpdateFlowForResult(
					appUpdateInfo,
					AppUpdateType.IMMEDIATE,
					this@BaseActivity,
					UpdatableApp.REQUEST_UPDATE
				)
			}
		}
	}
}
