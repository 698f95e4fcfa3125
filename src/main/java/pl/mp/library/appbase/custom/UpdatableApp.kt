/*
 * Lets an activity check Google Play for an update and start an in-app update flow. The update
 * type depends on a priority from the app config's platform. handleUpdateResult closes the
 * activity when a high-priority update was not accepted.
 */
package pl.mp.library.appbase.custom

import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import timber.log.Timber

interface UpdatableApp {

	fun checkUpdate(activity: Activity) {
		(activity.application as AppConfigProvider).get().platform
			?.findUpdate(activity)
			?.let { update ->
				val appUpdateManager = AppUpdateManagerFactory.create(activity)
				val appUpdateInfoTask = appUpdateManager.appUpdateInfo
				appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
					if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
						Timber.d("Handling update")
						// -1 means no type chosen.
						var updateType = -1
						if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
							&& update.updatePriority >= MEDIUM_PRIORITY_UPDATE
						)
							updateType = AppUpdateType.FLEXIBLE
						// Checked after FLEXIBLE so it wins: priority 5 or more gives IMMEDIATE, 3
						// or 4 gives FLEXIBLE, below 3 returns.
						if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
							&& update.updatePriority >= HIGH_PRIORITY_UPDATE
						)
							updateType = AppUpdateType.IMMEDIATE
						if (updateType < 0) return@addOnSuccessListener
						appUpdateManager.startUpdateFlowForResult(
							appUpdateInfo,
							updateType,
							activity,
							REQUEST_UPDATE
						)
					}
				}
			}
	}

	fun handleUpdateResult(activity: Activity, result: Int) {
		// Missing platform or update counts as priority 0.
		val priority = (activity.application as AppConfigProvider).get().platform
			?.findUpdate(activity)
			?.updatePriority ?: 0
		if (priority < HIGH_PRIORITY_UPDATE)
			return

		if (result != Activity.RESULT_OK)
			activity.finish()
	}

	companion object {
		/**
		 * Request code under which the update flow's result is delivered.
		 */
		const val REQUEST_UPDATE = 321

		const val HIGH_PRIORITY_UPDATE = 5
		const val MEDIUM_PRIORITY_UPDATE = 3

	}
}
