/*
 * Declares three suspending JSON POST calls, activate, trial and info, resolved relative to the
 * base URL below. Each sends its body through Gson and decodes the typed response. The factory
 * builds the client with the same timeouts and retry as the doctor client. LicensesApiInterceptor
 * is added before a BASIC logging interceptor, and because OkHttp runs application interceptors in
 * the order added, the log shows requests as the first interceptor left them.
 */
package pl.mp.library.appbase.auth

import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

interface LicensesApi {
    @POST("lic/activate")
    suspend fun activate(@Body license: License): LicenseResponse

    @POST("lic/trial")
    suspend fun trial(@Body license: License): LicenseResponse

    @POST("lic/info")
    suspend fun info(@Body lic: LicInfo): LicInfoResponse

    companion object Factory {
        /**
         * Result codes are not contiguous and are not listed in numeric order (15 follows 16), so
         * compare them by exact value.
         */
        const val RESPONSE_OK = 0
        const val RESPONSE_TO_MANY_CDKEYS = 1
        const val RESPONSE_NO_VALID_CDKEY = 2
        const val RESPONSE_INVALID_PHONE = 3
        const val RESPONSE_KEY_INVALID = 16
        const val RESPONSE_REQ_LIMIT_EXCEED = 15
        const val RESPONSE_NOT_FOUND = 20
        const val RESPONSE_FUTURE = 21
        const val RESPONSE_EXPIRED = 22
        const val RESPONSE_INVALID = 26
        const val RESPONSE_NEW_DEVICE = 27
        const val MCM_LIC = 44
        const val XRAY_LIC = 45
        /**
         * Public date-only pattern, separate from the private timestamp pattern Gson uses for
         * responses.
         */
        const val EXPIRATION_DATE_FORMAT = "yyyy-MM-dd"
        private const val JSON_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"

        fun create(): LicensesApi {
            val okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(LicensesApiInterceptor())
            val logging = HttpLoggingInterceptor()
            // BASIC logs request and response lines with status and body size, but no headers or
            // bodies.
            logging.level = HttpLoggingInterceptor.Level.BASIC

            // addInterceptor changes the same builder, so the logger runs after the licenses
            // interceptor.
            val client = okHttpClient.addInterceptor(logging)
                    .build()

            val gson = GsonBuilder()
                    .setDateFormat(LicensesApi.JSON_DATE_FORMAT)
                    .create()

            val retrofit = Retrofit.Builder()
                    .baseUrl("https://api.license-service.example/mps/Update3/")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client)
                    .build()
            return retrofit.create(LicensesApi::class.java)
        }
    }
}
