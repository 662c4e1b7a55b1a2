package com.zoho.zohopulse.retrofit

import com.zoho.zohopulse.volley.AllStreamsParser
import com.zoho.zohopulse.volley.NotificationsParser
import com.zoho.zohopulse.volley.UserDetailsParser
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The pulse server's REST API. Every reply wraps its payload under the API's name, with
 * `result` "success" or "failure" (and `reason`) inside.
 */
interface ApiInterface {
    @GET("api/userDetails")
    fun userDetails(): Call<UserDetailsParser>

    @GET("api/allStreams")
    fun allStreams(@Query("scopeID") scopeId: String): Call<AllStreamsParser>

    @GET("api/notifications")
    fun notifications(@Query("scopeID") scopeId: String): Call<NotificationsParser>

    @POST("api/markNotificationAsRead")
    fun markNotificationAsRead(@Query("scopeID") scopeId: String, @Query("notificationId") notificationId: String): Call<Any>

    @POST("api/closeAccount")
    fun closeAccount(@Query("scopeID") scopeId: String): Call<Any>
}
