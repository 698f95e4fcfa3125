package pl.mp.library.appbase.auth

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.mp.library.appbase.R
import pl.mp.library.appbase.custom.BaseActivity
import pl.mp.library.appbase.kotlin.AppData
import pl.mp.library.appbase.legacy.LegacyServerInfo
import timber.log.Timber

/**
 * Sign-in with the publisher's account (the legacy server). Apps supply the links and what follows
 * a login.
 */
abstract class AuthenticatorActivity : BaseActivity() {

    protected lateinit var login: EditText
    protected lateinit var password: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authenticator)
        login = findViewById(R.id.et_login)
        password = findViewById(R.id.et_password)
        findViewById<android.view.View>(R.id.btn_submit).setOnClickListener { onSubmitButtonClicked() }
        findViewById<android.view.View>(R.id.tv_register).setOnClickListener { showRegister() }
        findViewById<android.view.View>(R.id.tv_licence).setOnClickListener { showLicence() }
    }

    abstract fun onSubmitButtonClicked()
    abstract fun showRegister()
    abstract fun resetPassword()
    abstract fun showLicence()

    /**
     * Signs in on the legacy server for the given module and stores its answer, replacing the
     * module's earlier one; afterLogin follows. A refusal shows the server's message.
     */
    fun legacyLogin(module: String) {
        val user = login.text.toString().trim()
        val body = "login=${Uri.encode(user)}&password=${Uri.encode(password.text.toString())}&server=${Uri.encode(module)}"
        lifecycleScope.launch {
            val error = withContext(Dispatchers.IO) {
                try {
                    val connection = URL(LOGIN_URL).openConnection() as HttpURLConnection
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                    connection.outputStream.use { it.write(body.toByteArray()) }
                    if (connection.responseCode != HttpURLConnection.HTTP_OK)
                        return@withContext connection.errorStream?.use { String(it.readBytes()) } ?: connection.responseMessage
                    val info = LegacyServerInfo()
                    info.parseServerInfo(connection.inputStream.use { it.readBytes() })
                    info.login = user
                    info.module = module
                    LegacyServerInfo.remove(module)
                    AppData.legacyServer.add(Gson().toJson(info))
                    null
                } catch (e: IOException) {
                    Timber.w(e)
                    getString(R.string.login_no_connection)
                }
            }
            if (error == null) afterLogin()
            else Toast.makeText(this@AuthenticatorActivity, error, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns the success to the screen that asked for the login.
     */
    open fun afterLogin() {
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        const val LOGIN_URL = "https://login.example/legacy/login"

        /**
         * Query parameters that tell the publisher's pages which app sent the user.
         */
        fun getLinkParams(ctx: Context): String = "utm_source=android&app=${Uri.encode(ctx.packageName)}"
    }
}
