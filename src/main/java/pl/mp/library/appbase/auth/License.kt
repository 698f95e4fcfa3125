package pl.mp.library.appbase.auth

import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response
import pl.mp.library.appbase.kotlin.AppData

/**
 * A licence request of the licence server: activate, trial.
 */
data class License(val login: String, val productId: Int)

/**
 * The licence server's answer; status is one of LicensesApi's RESPONSE_ codes.
 */
class LicenseResponse(val status: Int = LicensesApi.RESPONSE_NOT_FOUND, val expirationDate: String? = null) {

    /**
     * The expiry in milliseconds, 0 when there is none.
     */
    val dateInMillis: Long
        get() = expirationDate?.takeIf { it.isNotEmpty() }?.let {
            SimpleDateFormat(LicensesApi.EXPIRATION_DATE_FORMAT, Locale.ROOT).parse(it)?.time
        } ?: 0L

    val isLicenseValid: Boolean
        get() = status == LicensesApi.RESPONSE_OK && Date().before(Date(dateInMillis))

    companion object {
        /**
         * The stored code licence, if any.
         */
        fun get(): LicenseResponse? =
            AppData.codeLicense.firstOrNull()?.let { Gson().fromJson(it, LicenseResponse::class.java) }
    }
}

data class LicInfo(val login: String, val productId: Int)

class LicInfoResponse(val status: Int = LicensesApi.RESPONSE_NOT_FOUND, val expirationDate: String? = null)

/**
 * Asks the licence server for JSON answers.
 */
class LicensesApiInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build())
}
