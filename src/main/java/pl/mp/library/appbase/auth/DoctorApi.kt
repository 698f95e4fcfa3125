/*
 * Builds the Retrofit client for DoctorApi. It uses OkHttp with a 15 s connect timeout, a 30 s
 * read timeout, retry on connection failure and DoctorApiInterceptor applied to each call. Gson
 * parses dates with the pattern below.
 */
package pl.mp.library.appbase.auth

import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

interface DoctorApi {

    companion object Factory {
        /**
         * The Z is quoted, so it is matched as literal text rather than parsed as a time zone.
         */
        private const val JSON_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"
        fun create(): DoctorApi {
            val okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(DoctorApiInterceptor())
                    .build()

            val gson = GsonBuilder()
                    .setDateFormat(JSON_DATE_FORMAT)
                    .create()
            val retrofit = Retrofit.Builder()
                    .baseUrl("https://api.clinic-service.example/lekarz/v3/")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(okHttpClient)
                    .build()
            return retrofit.create(DoctorApi::class.java)
        }
    }

}
