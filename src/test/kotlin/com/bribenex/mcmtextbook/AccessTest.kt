/*
 * Checks under Robolectric how the paid-content logic decides a user's access and what it shows as
 * a result. The inputs are the stored book's first-run time, a code licence, an account login and
 * store purchases. Each test starts from the state that noAccessYet resets, then adds sources
 * through the downloaded, login and purchase helpers. These write to the shared preference
 * collections and billing live data that ContentAccessUtils reads. The assertions cover the chosen
 * access type with its label and expiry, the action offered, the reminder date kept in McmPref,
 * and which PaidDialog screen opens in a plain activity.
 */
package com.bribenex.mcmtextbook

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.android.billingclient.api.Purchase
import com.bribenex.mcmtextbook.paid.ContentAccessUtils
import com.bribenex.mcmtextbook.paid.ContentAccessUtils.Companion.AccessType
import com.bribenex.mcmtextbook.paid.LoginActivity
import com.bribenex.mcmtextbook.paid.PaidDialog
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import java.util.Date
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import pl.mp.library.appbase.auth.LicenseResponse
import pl.mp.library.appbase.kotlin.AppData
import pl.mp.library.appbase.legacy.LegacyServerInfo
import pl.mp.library.book.data.BookInfo
import pl.mp.library.book.data.BookPref
import pl.mp.library.book.room.BookDatabase
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class AccessTest {
    /**
     * A getter rather than a stored value, so each use fetches the application Robolectric created
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as McMasterApp
    private val access = ContentAccessUtils()
    /**
     * One day in milliseconds; the helpers shift timestamps by whole multiples of it.
     */
    private val day = TimeUnit.DAYS.toMillis(1)

    @Before
    fun noAccessYet() {
        // Setting the defaults is asynchronous, so the wait below blocks until they are in place
        // before any access check reads them.
        val defaults = FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config) // subscriptions on
        waitFor { defaults.isComplete }
        // Clearing the open book, the book collection, the logins, the code licences and the
        // reminder date removes every access source, so each test starts with no access, and so do
        // the calls to this method inside a test.
        BookDatabase.closeBook()
        BookPref.bookCollection.clear()
        AppData.legacyServer.clear()
        AppData.codeLicense.clear()
        McmPref.reminderNextDate = 0
    }

    /** The book as downloaded `daysAgo` days ago, which starts its trial */
    private fun downloaded(daysAgo: Long) {
        // bookFirstRun is set daysAgo days before now; a value of 2 gives a trial and 8 gives none
        // in the first test, so the trial ends somewhere in between.
        BookPref.bookCollection.add(BookInfo().apply { id = 31; db = "b31"; bookFirstRun = Date().time - daysAgo * day }.toString())
    }

    private fun login(validDays: Long?, token: String = "t") {
        val info = LegacyServerInfo().apply {
            this.token = token; login = "demo@example.com"; module = "46"
            // licenceValid holds an expiry in seconds since the epoch, validDays days from now;
            // passing null stores "0", which LoginTest shows is read as not valid.
            licenceValid = validDays?.let { ((Date().time + it * day) / 1000).toString() } ?: "0"
        }
        AppData.legacyServer.add(Gson().toJson(info))
    }

    /**
     * Posts one purchase to the billing lifecycle's live data, built from JSON with a purchase
     * time daysAgo days back and an empty signature; observers see it only after the main looper
     * runs, hence idleMainLooper after each call.
     */
    private fun purchase(daysAgo: Long) = app.billingLifecycle.purchases.postValue(listOf(Purchase(
        """{"productId":"textbook_annual_subscription","purchaseTime":${Date().time - daysAgo * day},"purchaseState":0,"purchaseToken":"p"}""", "")))

    @Test
    fun trialDuringTrialThenNone() {
        downloaded(2)
        // Two days after download the trial applies, the user still counts as eligible, and login
        // is offered as the next step.
        assertEquals(AccessType.MP_TRIAL.type, access.findAccessType(app))
        assertEquals("Trial", access.getAccessTypeName(app))
        assertTrue(access.userEligible(app))
        assertEquals(ContentAccessUtils.ACTION_LOGIN, access.getMpAction(app))

        // Resetting mid-test and moving the download to eight days ago ends the trial, which gives
        // no access, a zero expiry and an empty date string.
        noAccessYet()
        downloaded(8)
        assertEquals(AccessType.NONE.type, access.findAccessType(app))
        assertEquals("Restricted access", access.getAccessTypeName(app))
        assertEquals(0L, access.getExpirationDate(app))
        assertEquals("", access.getExpirationDateString(app))
        assertFalse(access.userEligible(app))
    }

    @Test
    fun accessPriorityAndExpiryMerge() {
        downloaded(8)
        // A code licence with a far expiry outranks the ended trial, and its expiry is read back
        // in milliseconds through LicenseResponse.
        AppData.codeLicense.add("""{"status":0,"expirationDate":"2999-01-01"}""")
        assertEquals(AccessType.MP_CODE.type, access.findAccessType(app))
        assertEquals(LicenseResponse.get()!!.dateInMillis, access.getExpirationDate(app))
        assertEquals("January 01, 2999", access.getExpirationDateString(app))

        // An account login with ten days left takes priority over the code licence and switches
        // the offered action to logout.
        login(10)
        assertEquals(AccessType.MP_LOGIN.type, access.findAccessType(app))
        assertEquals("Linked to: demo@example.com", access.getAccessTypeName(app))
        assertEquals(ContentAccessUtils.ACTION_LOGOUT, access.getMpAction(app))

        purchase(daysAgo = 300) // a year's subscription: 65 days left, more than the login's 10
        ShadowLooper.idleMainLooper()
        assertEquals(AccessType.IAP.type, access.findAccessType(app))
        assertEquals(ContentAccessUtils.ACTION_LOGOUT, access.getMpAction(app))
        val expiry = access.getExpirationDate(app)
        // The bounds of 60 and 70 days leave room around the expected expiry rather than pinning
        // the exact subscription length.
        assertTrue(expiry > Date().time + 60 * day && expiry < Date().time + 70 * day)

        // With the purchase still posted but no login stored, the offered action becomes combine.
        AppData.legacyServer.clear()
        assertEquals(ContentAccessUtils.ACTION_COMBINE, access.getMpAction(app))
    }

    @Test
    fun reminderLevelsAndDates() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        downloaded(8)
        login(21)
        // login(21) leaves 20 whole days once the time that has passed is dropped, so this first
        // call stores a reminder date 20 − 14 = 6 days ahead, checked to within 0.01 of a day.
        access.showReminderIfApplicable(activity)
        // 20 whole days left: the first reminder comes when 14 are left
        assertEquals(6.0, (McmPref.reminderNextDate - Date().time).toDouble() / day, 0.01)

        // Moving the stored date just into the past makes the reminder due, so the next call opens
        // the subscription screen under the tag paid_dialog.
        McmPref.reminderNextDate = Date().time - 1000
        access.showReminderIfApplicable(activity)
        ShadowLooper.idleMainLooper()
        val dialog = activity.supportFragmentManager.findFragmentByTag("paid_dialog") as PaidDialog
        assertEquals(PaidDialog.SCREEN_SUBSCRIPTION_SCREEN, dialog.screenParam)
        assertTrue(McmPref.reminderNextDate > Date().time) // the next one is planned

        // With no access source at all, the reminder call leaves the stored date at 0.
        noAccessYet()
        downloaded(8)
        access.showReminderIfApplicable(activity) // no access: no reminder
        assertEquals(0L, McmPref.reminderNextDate)
    }

    @Test
    fun paidDialogScreens() {
        downloaded(8)
        var activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Each screen opens in its own dialog with a tag built from the screen number, so several
        // can coexist in one fragment manager; idling the looper lets the show transaction commit
        // before the views are read.
        fun open(screen: Int, skip: Boolean = false): PaidDialog {
            val dialog = PaidDialog().apply { arguments = bundleOf(PaidDialog.PARAM_SCREEN to screen, PaidDialog.PARAM_SKIP to skip) }
            dialog.show(activity.supportFragmentManager, "d$screen")
            ShadowLooper.idleMainLooper()
            return dialog
        }
        // Looks a view up as a TextView; the buttons work here too because Button extends
        // TextView.
        fun text(dialog: PaidDialog, id: Int) = dialog.requireView().findViewById<TextView>(id)

        val first = open(PaidDialog.SCREEN_FIRST_RUN)
        // Continue on the first-run screen removes the dialog and keeps the host activity running.
        text(first, R.id.btn_continue).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(first.isAdded)
        assertFalse(activity.isFinishing) // the first-run screen never leaves the screen

        val ended = open(PaidDialog.SCREEN_TRIAL_ENDED)
        // On the trial-ended screen the expiry text is formatted with 0 and remind-later is
        // hidden; register opens a browser URL and login starts LoginActivity for a result.
        assertEquals(app.getString(R.string.registraion_registered_trial_info, 0), text(ended, R.id.tv_expire_date).text.toString())
        assertEquals(android.view.View.GONE, text(ended, R.id.tv_remind_later).visibility)
        text(ended, R.id.btn_register).performClick()
        assertTrue(shadowOf(app).nextStartedActivity.dataString!!.startsWith("https://accounts.example/konto/rejestracja/krok-1?lng=en&"))
        text(ended, R.id.btn_login).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)

        // The no-account screen puts a different string in the same expiry view and shows
        // remind-later.
        val noAccount = open(PaidDialog.SCREEN_NO_ACCOUNT)
        assertEquals(app.getString(R.string.registraion_pre_existing_accounts), text(noAccount, R.id.tv_expire_date).text.toString())
        assertEquals(android.view.View.VISIBLE, text(noAccount, R.id.tv_remind_later).visibility)

        val subscription = open(PaidDialog.SCREEN_SUBSCRIPTION_SCREEN)
        // The subscription screen formats its expiry string with an empty date, because no licence
        // or purchase exists at this point.
        assertEquals(app.getString(R.string.registraion_expired_on, ""), text(subscription, R.id.tv_expire_date).text.toString())
        subscription.requireView().findViewById<Button>(R.id.btn_subscribe).performClick() // no store details: nothing to buy
        // a purchase closes it
        purchase(daysAgo = 1)
        ShadowLooper.idleMainLooper()
        assertFalse(subscription.isAdded)

        // back from a successful login (the purchase above recreated the activity)
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Feeding a successful REQUEST_LOGIN result straight into the dialog dismisses it, as a
        // return from LoginActivity would.
        val login = open(PaidDialog.SCREEN_TRIAL_ENDED)
        @Suppress("DEPRECATION")
        login.onActivityResult(PaidDialog.REQUEST_LOGIN, android.app.Activity.RESULT_OK, null)
        ShadowLooper.idleMainLooper()
        assertFalse(login.isAdded)
    }

    @Test
    fun paidContentMessagePicksScreenByLogin() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Without a login, the paid-content message picks the trial-ended screen; after
        // login(null), which stores an account with no valid licence, it picks the subscription
        // screen instead.
        app.billingUi.showPaidContentMsg(activity)
        ShadowLooper.idleMainLooper()
        assertEquals(PaidDialog.SCREEN_TRIAL_ENDED, (activity.supportFragmentManager.findFragmentByTag("paid_dialog") as PaidDialog).screenParam)
        login(null)
        app.billingUi.showPaidContentMsg(activity)
        ShadowLooper.idleMainLooper()
        assertEquals(PaidDialog.SCREEN_SUBSCRIPTION_SCREEN, (activity.supportFragmentManager.findFragmentByTag("paid_dialog") as PaidDialog).screenParam)
    }
}
