package testutil

import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.bribenex.mcmtextbook.McMasterApp
import com.google.firebase.FirebaseApp
import pl.mp.library.appbase.billing.BillingClientLifecycle

/**
 * The app's application, with the process-wide state that Robolectric keeps between tests made
 * anew: Firebase, the billing client and a synchronous WorkManager.
 */
class TestApp : McMasterApp() {
    override fun onCreate() {
        FirebaseApp.clearInstancesForTest()
        BillingClientLifecycle.clear()
        super.onCreate()
        WorkManagerTestInitHelper.initializeTestWorkManager(this, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }
}
