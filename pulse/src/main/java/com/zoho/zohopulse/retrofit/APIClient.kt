/*
 * Builds Retrofit clients for the Pulse API base URL. Each call creates a new OkHttp client whose
 * interceptor adds a User-Agent header, an OAuth token and any custom headers, reading them again
 * for every request. The Gson converter writes null fields, RxJava2 calls subscribe on the io
 * scheduler, and callbacks run on the main-thread executor. getRetrofit also adds client-portal
 * headers, while getTimeOutRetrofit adds neither of them and sets 100-second connect and read
 * timeouts.
 */
package com.zoho.zohopulse.retrofit

import androidx.core.content.ContextCompat
import com.google.gson.GsonBuilder
import com.zoho.zohopulse.apiUtils.ApiUtils
import com.zoho.zohopulse.commonUtils.CommonUtils.isClientPortalApp
import com.zoho.zohopulse.commonUtils.PreferenceUtils
import com.zoho.zohopulse.commonUtils.StringUtils
import com.zoho.zohopulse.commonUtils.constants.BuildConstants
import com.zoho.zohopulse.commonUtils.constants.PreferenceConstants.SHARED_PREFS_CLIENT_PORTALID
import com.zoho.zohopulse.flavourSpecific.IAMSDKUtils
import com.zoho.zohopulse.volley.AppController.getInstance
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class APIClient {
    companion object {
        // Stored client portal id: "" when the key is absent, null when it holds a non-string value
        private fun getClientPortalId(): String? {
            // Because the key is checked first, an absent key returns "" rather than null, so the
            // interceptor still adds clientZaid with an empty value.
            if (!PreferenceUtils.getAppPreference().contains(SHARED_PREFS_CLIENT_PORTALID)) return ""
            val appPreference = PreferenceUtils.getAppPreference()
            // The type is checked through the all map before getString, since
            // SharedPreferences.getString throws ClassCastException when the stored value is not a
            // String.
            return if (appPreference.all[SHARED_PREFS_CLIENT_PORTALID] is String)
                appPreference.getString(SHARED_PREFS_CLIENT_PORTALID, "") as String
            else null
        }

        /**
         * Nothing is cached, so each call returns a new Retrofit with its own OkHttpClient.
         */
        fun getRetrofit(): Retrofit {

            var httpClient: OkHttpClient.Builder = OkHttpClient.Builder()

            //adding common headers for all requests
            httpClient.addInterceptor(object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): Response {
                    val original = chain.request()

                    // The headers are built inside intercept, so the token and user agent are
                    // fetched for each request and not once per client. addHeader appends, so a
                    // header already on the request is kept next to the new one.
                    val requestBuilder =
                        original.newBuilder()
                            .addHeader("User-Agent", ApiUtils.getUserAgent())
                            .addHeader("Authorization", "Zoho-oauthtoken "+ IAMSDKUtils(getInstance()).getToken(getInstance()))

                    // scopeID is sent only when the current scope id is non-empty. clientZaid is
                    // left out only when the stored portal id is not a string, and
                    // getClientPortalId is read twice for that.
                    if (isClientPortalApp()) {
                        if (!StringUtils.isEmpty(getInstance().currentScopeId))
                            requestBuilder.addHeader("scopeID", getInstance().currentScopeId)
                        if (getClientPortalId() != null) {
                            requestBuilder.addHeader("clientZaid", getClientPortalId() as String)
                        }
                    }
                    // Custom headers are added after the fixed ones and entries with null values
                    // are skipped. Because addHeader appends, a custom Authorization key would
                    // make the request carry two Authorization values.
                    val customHeaders = IAMSDKUtils.getCustomHeaders()
                    if (customHeaders != null && !customHeaders.isEmpty()) {
                        for (key in customHeaders.keys) {
                            if (customHeaders[key] != null) {
                                val value = customHeaders[key]!!
                                requestBuilder.addHeader(key, value)
                            }
                        }
                    }

                    val request = requestBuilder.build()
                    return chain.proceed(request)
                }
            })
            // serializeNulls makes null fields appear as JSON null in request bodies instead of
            // being left out.
            val gson = GsonBuilder().serializeNulls().create()
            // createWithScheduler(Schedulers.io()) subscribes the returned Rx types on the io
            // scheduler. callbackExecutor only affects plain Call.enqueue callbacks, which are
            // delivered on the main thread.
            return Retrofit.Builder()
                .baseUrl(BuildConstants.PULSE_API_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(httpClient.build())
                .callbackExecutor(ContextCompat.getMainExecutor(getInstance()))
                .build()
        }

        /**
         * The interceptor matches getRetrofit except that it skips the scopeID and clientZaid
         * headers. The connect and read timeouts are raised to 100 seconds each.
         */
        fun getTimeOutRetrofit(): Retrofit {
            var httpClient: OkHttpClient.Builder = OkHttpClient.Builder()
            httpClient.connectTimeout(100, TimeUnit.SECONDS)
            httpClient.readTimeout(100, TimeUnit.SECONDS).build()
            //adding common headers for all requests
            httpClient.addInterceptor(object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): Response {
                    val original = chain.request()

                    val requestBuilder =
                        original.newBuilder()
                            .addHeader("User-Agent", ApiUtils.getUserAgent())
                            .addHeader("Authorization", "Zoho-oauthtoken "+ IAMSDKUtils(getInstance()).getToken(getInstance()))

                    val customHeaders = IAMSDKUtils.getCustomHeaders()
                    if (customHeaders != null && !customHeaders.isEmpty()) {
                        for (key in customHeaders.keys) {
                            if (customHeaders[key] != null) {
                                val value = customHeaders[key]!!
                                requestBuilder.addHeader(key, value)
                            }
                        }
                    }

                    val request = requestBuilder.build()
                    return chain.proceed(request)
                }
            })
            val gson = GsonBuilder().serializeNulls().create()
            return Retrofit.Builder()
                .baseUrl(BuildConstants.PULSE_API_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(httpClient.build())
                .callbackExecutor(ContextCompat.getMainExecutor(getInstance()))
                .build()
        }
    }
}
