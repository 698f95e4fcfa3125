/*
 * Drives the login screen under Robolectric against the local stub server, filling in the email
 * and password fields and pressing submit as a user would. signedOut clears stored logins and
 * starts the server before each test. submit returns the activity, so a test can wait for it to
 * finish or for a toast, then check what LegacyServerInfo saved for module 46. linksOpen checks
 * where the text links and the cancel button lead.
 */
package com.bribenex.mcmtextbook

import android.app.Activity
import android.widget.EditText
import com.bribenex.mcmtextbook.paid.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.mp.library.appbase.kotlin.AppData
import pl.mp.library.appbase.legacy.LegacyServerInfo
import testutil.StubServer
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun signedOut() {
        AppData.legacyServer.clear()
        // The submit path talks to this server, so it must be running before any activity is
        // built.
        StubServer.start()
    }

    private fun submit(login: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(pl.mp.library.appbase.R.id.et_login).setText(login)
        activity.findViewById<EditText>(pl.mp.library.appbase.R.id.et_password).setText(password)
        activity.findViewById<android.view.View>(pl.mp.library.appbase.R.id.btn_submit).performClick()
        return activity
    }

    @Test
    fun standInAccountSignsInWithoutLicence() {
        val activity = submit("demo@example.com", "demo1234")
        // Submission completes asynchronously, so the test polls until the activity finishes
        // instead of asserting right after the click.
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val info = LegacyServerInfo.get("46")!!
        assertEquals("demo@example.com", info.login)
        // The server returns a licenceValid of "0" for this account, which reads as not valid; the
        // sign-in still succeeds and stores a non-empty token.
        assertEquals("0", info.licenceValid)
        assertFalse(info.isLicenseValid)
        assertTrue(info.token.isNotEmpty())
    }

    @Test
    fun wrongPasswordAndEmptyFieldsAreRefused() {
        val activity = submit("demo@example.com", "wrong")
        // A refused password leaves the activity open and stores nothing, so the lookup without a
        // module finds no login.
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("Invalid login or password", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertNull(LegacyServerInfo.get())

        // The empty-field toast is checked without any wait, so the click must show that message
        // synchronously.
        submit("", "x")
        assertEquals("Enter an email/password", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun linksOpen() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val shadow = shadowOf(activity)
        activity.findViewById<android.view.View>(R.id.tv_forgot_password).performClick()
        assertTrue(shadow.nextStartedActivity.dataString!!.startsWith("https://www.publisher.example/konto/reset-hasla?lng=en&utm_source=android"))
        activity.findViewById<android.view.View>(pl.mp.library.appbase.R.id.tv_register).performClick()
        assertTrue(shadow.nextStartedActivity.dataString!!.startsWith("https://www.publisher.example/konto/rejestracja/krok-1"))
        activity.findViewById<android.view.View>(pl.mp.library.appbase.R.id.tv_licence).performClick()
        assertEquals(activity.getString(R.string.link_terms), shadow.nextStartedActivity.dataString)
        activity.findViewById<android.view.View>(R.id.btn_cancel).performClick()
        assertTrue(activity.isFinishing)
    }
}
