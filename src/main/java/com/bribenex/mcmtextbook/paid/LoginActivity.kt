/*
 * Login screen built on AuthenticatorActivity. It wires this layout's buttons, checks that both
 * fields are filled before a legacy login against the flavour's server, and opens the publisher's
 * registration and password-reset pages with extra link parameters. After a login whose stored
 * licence flag is "0", it requests a trial licence for that login in the background.
 */
package com.bribenex.mcmtextbook.paid

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.bribenex.mcmtextbook.AboutActivity
import com.bribenex.mcmtextbook.AppFlavour
import com.bribenex.mcmtextbook.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import pl.mp.library.appbase.auth.AuthenticatorActivity
import pl.mp.library.appbase.custom.LinkHelper
import pl.mp.library.appbase.legacy.LegacyServerInfo
import pl.mp.library.appbase.auth.License
import pl.mp.library.appbase.auth.LicensesApi
import timber.log.Timber

class LoginActivity : AuthenticatorActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The forgot-password, cancel and close buttons are wired here, and the help text needs
        // LinkMovementMethod for its links to be clickable.
        findViewById<View>(R.id.tv_forgot_password).setOnClickListener { resetPassword() }
        findViewById<View>(R.id.btn_cancel).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_close).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_help).movementMethod = LinkMovementMethod.getInstance()
    }

    override fun showLicence() {
        AboutActivity.showTerms(this, -1)
    }

    override fun onSubmitButtonClicked() {
        if (login.length() == 0 || password.length() == 0) {
            Toast.makeText(this, "Enter an email/password", Toast.LENGTH_SHORT).show()
        } else {
            legacyLogin(AppFlavour.serverId)
        }
    }

    override fun showRegister() {
        LinkHelper.handleDefault(this, "https://www.publisher.example/konto/rejestracja/krok-1?lng=en&${getLinkParams(applicationContext)}", false)
    }

    override fun resetPassword() {
        LinkHelper.handleDefault(this, "https://www.publisher.example/konto/reset-hasla?lng=en&${getLinkParams(applicationContext)}", false)
    }

    override fun afterLogin() {

        // The trial request runs in a GlobalScope coroutine and is not awaited, so
        // super.afterLogin() proceeds at once.
        GlobalScope.launch {
            val serverInfo = LegacyServerInfo.get()
            if (serverInfo?.licenceValid == "0") {
                Timber.d("Blad serwera licencji")

                val license = License(serverInfo.login, productId = 20953)
                LicensesApi.create().trial(license)
            }
        }


        super.afterLogin()
    }

}
