/*
 * Supplies auth tokens for an automation sign-in whose token URL and user name are saved in the
 * Login preferences. init reads those two values and counts the user as signed in only when both
 * are non-empty. getToken serves the cached token, reloading it and its timing values from
 * preferences when the in-memory copy is empty. It fetches a new token from the framework once the
 * expiry time, shifted by the stored client-server clock gap, has passed. New tokens and timings
 * are written back to the preferences, while logOutFromApp clears only memory. Most other provider
 * hooks do nothing or return fixed values.
 */
package com.zoho.creator.a

import android.app.Activity
import android.content.Context
import android.util.Log
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import java.text.ParseException
import java.text.SimpleDateFormat
import org.json.JSONException
import org.json.JSONObject

class AutomationOAuthProvider private constructor() : CreatorOAuthProvider {


    companion object {

        /**
         * Always throws, whatever state the provider is in. The private _INSTANCE is created when
         * the companion initializes but is not returned here.
         */
        fun getINSTANCE(): CreatorOAuthProvider {
            throw RuntimeException("Unknown Provider is getting initialized in SDK")
        }

        private val _INSTANCE : CreatorOAuthProvider = AutomationOAuthProvider()
    }

    /**
     * Each init drops the in-memory token, so the next getToken reloads it from preferences. The
     * "" default keeps the !! on the URL from failing when no URL is stored.
     */
    override fun init(context: Context) {
        val sharedPreferenceObj = context.getSharedPreferences("Login",Context.MODE_PRIVATE)
        automationTokenUrl = sharedPreferenceObj!!.getString("Automation_URL", "")
        automationUserName = sharedPreferenceObj.getString("Automation_UserName", "")
        automationAuthtoken = null
        isUserSignedIn = !(automationTokenUrl!!.isEmpty() || automationUserName.isNullOrEmpty())
    }

    override fun initWithBaseURL(context: Context, creatorOAuthInfo: CreatorOAuthInfo) {
    }

    override fun isUserSignedIn(context: Context): Boolean {
        return isUserSignedIn
    }

    override fun transformURL(context: Context, url: String): String {
        return url
    }

    /**
     * Only in-memory state is cleared; the values saved in the Login preferences remain. The
     * listener must not be null, because it is dereferenced with !! after the state is cleared.
     */
    override fun logOutFromApp(context: Context, listener: CreatorOAuthProvider.OAuthLogoutListener?) {
        clearAutomationAccessToken()
        listener!!.onLogoutSuccess()
    }

    override fun setZohoUserFromUserData(context: Context) {
        try {
            // Installs a placeholder user made of empty strings and an empty list created with
            // capacity 1. A ZCException is only logged.
            ZOHOUser.setZOHOUser(ZOHOUser("", "", ArrayList(1), "", ""))
        } catch (e: ZCException) {
            Log.e("Automation AuthProvider", e.message!!)
        }
    }

    override fun checkAndLogout(context: Context): Boolean {
        return false
    }

    /**
     * The reload runs only while the in-memory token is null or empty, so a token fetched during
     * this process is never replaced by older stored values. The deadline is the server-side
     * expiry plus clientServerTimeGap: with an expiry of 10:00:00 server time and a client clock 5
     * s ahead, the token is reused until 10:00:05 client time. With nothing stored, both values
     * are 0, so a new token is fetched.
     */
    override suspend fun getToken(context: Context): String? {
        if (automationAuthtoken == null || automationAuthtoken!!.isEmpty()) {
            val sharedPreferenceObj = context.getSharedPreferences("Login",Context.MODE_PRIVATE)
            automationAuthtoken = sharedPreferenceObj.getString("automationAuthtoken", null)
            tokenGeneratedTimestamp = sharedPreferenceObj.getLong("automationTokenGeneratedTime", 0)
            tokenExpiryTimestamp = sharedPreferenceObj.getLong("automationTokenExpiryTime", 0)
            clientServerTimeGap = sharedPreferenceObj.getLong("automationClientServerTimeGap", 0)
        }
        return if (System.currentTimeMillis() <= tokenExpiryTimestamp + clientServerTimeGap) {
            automationAuthtoken
        } else {
            getNewAutomationToken(context)
        }
    }

    override suspend fun handleUnConfirmedUser(context: Context): String? {
       return null
    }

    override fun enhanceToken(
        context: Context,
        callback: CreatorOAuthProvider.OAuthTokenCallback
    ) {
        callback!!.onTokenFetchComplete(null)
    }

    override fun handleRedirection(activity: Activity?) {

    }

    override fun presentAccountChooser(activity: Activity,oAuthTokenCallback: CreatorOAuthProvider.OAuthTokenCallback, mobileUniqueKey: String?) {


    }


    @Throws(ZCException::class)
    private suspend fun getNewAutomationToken(context: Context): String? {
        val JSON_STRING: String
        try {
            JSON_STRING = ZOHOCreator.getAuthtokenForAutomation(automationTokenUrl!!, automationUserName!!,null) as String
            val jsonObject = JSONObject(JSON_STRING)
            // The token value follows a 16-character prefix
            val newAuthtoken = jsonObject.getString("oauthtoken").substring(16)
            val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
            val currentClientSystemTime = System.currentTimeMillis()
            val tokenExpiryTimestampFromServer = simpleDateFormat.parse(jsonObject.getString("tokenExpiryTimeStamp"))
            val tokenGeneratedTimestampFromServer = simpleDateFormat.parse(jsonObject.getString("tokenGeneratedTimeStamp"))

            val currentServertime = simpleDateFormat.parse(jsonObject.getString("currentSystemTime"))
            automationAuthtoken = newAuthtoken
            tokenGeneratedTimestamp = tokenGeneratedTimestampFromServer!!.time
            tokenExpiryTimestamp = tokenExpiryTimestampFromServer!!.time
            clientServerTimeGap = (currentClientSystemTime - currentServertime!!.time)
            val sp = context.getSharedPreferences("Login",Context.MODE_PRIVATE)
            sp.edit().putString("automationAuthtoken", automationAuthtoken).putLong("automationTokenGeneratedTime", tokenGeneratedTimestamp)
                .putLong("automationTokenExpiryTime", tokenExpiryTimestamp).putLong("automationClientServerTimeGap", clientServerTimeGap).apply()
            return newAuthtoken
        } catch (e: JSONException) {
            Log.e("JSON Exception", e.message!!)
            throw ZCException(context.resources.getString(R.string.commonerror_erroroccured), 2, "JSON Parsing exception")
        } catch (e: ParseException) {
            Log.e("Parse Exception", e.message!!)
            throw ZCException(context.resources.getString(R.string.commonerror_erroroccured), 2, "Response value Parsing exception")
        }
    }

    /**
     * Resets the URL and user name too, so init must run again before getNewAutomationToken can
     * fetch a token.
     */
    private fun clearAutomationAccessToken() {
        automationAuthtoken = null
        tokenGeneratedTimestamp = 0
        tokenExpiryTimestamp = 0
        clientServerTimeGap = 0
        automationUserName = null
        automationTokenUrl = null
        isUserSignedIn = false
    }

    /**
     * All times are epoch milliseconds. The expiry and generation times come from the server's
     * clock, and clientServerTimeGap is the client time minus the server time at fetch.
     */
    private var automationAuthtoken: String? = null
    private var automationUserName: String? = null
    private var automationTokenUrl: String? = null
    private var tokenGeneratedTimestamp: Long = 0
    private var tokenExpiryTimestamp: Long = 0
    private var clientServerTimeGap: Long = 0
    private var isUserSignedIn: Boolean = false
}
