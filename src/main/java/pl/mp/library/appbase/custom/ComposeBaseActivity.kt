/*
 * Behaves the same as BaseActivity for activities that extend this class instead. It applies the
 * LocaleManager locale when the context is attached, and on each resume it restarts an immediate
 * in-app update that is already in progress. Any change to one of the two classes has to be
 * repeated in the other.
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

open class ComposeBaseActivity : AppCompatActivity() {

    @CallSuper
    override fun attachBaseContext(base: Context) {
        // Resources are then resolved against the locale context returned by LocaleManager.
        super.attachBaseContext(ContextWrapper(LocaleManager.setLocaleContext(base)))
    }

    override fun onResume() {
        super.onResume()
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        // The listener fires only when the update query succeeds; a failure is ignored.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                Timber.d("Update in progress")
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this@ComposeBaseActivity,
                    UpdatableApp.REQUEST_UPDATE
                )
            }
        }
    }
}
