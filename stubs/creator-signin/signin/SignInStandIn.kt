// Stand-in for the accounts sign-in service the creator app signs in with: it asks the creator
// server stand-in's accounts path (/oauth/v2/token, reached through ZOHOCreator.prefix and the
// accounts domain) for a user's access token and hands that token to the SDK as its OAuth helper.
// No password, consent page or token refresh: a plain stand-in that lets the app's code run.
package signin

import com.zoho.creator.framework.interfaces.ZCOauthHelper
import com.zoho.creator.framework.utils.ZCURL
import com.zoho.creator.framework.utils.ZOHOCreator
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

class SignInStandIn : ZCOauthHelper {

    @Volatile
    private var token: String? = null

    /** Signs the user in: the accounts server issues the user's token. Returns whether it did. */
    fun signIn(loginName: String): Boolean {
        val url = URL(ZOHOCreator.prefix + "://" + ZCURL.getAccountsServerURLWithoutPrefix() + "/oauth/v2/token?login=" +
            URLEncoder.encode(loginName, "UTF-8"))
        val connection = url.openConnection() as HttpURLConnection
        return try {
            connection.requestMethod = "POST"
            if (connection.responseCode != 200) return false
            token = JSONObject(connection.inputStream.readBytes().decodeToString()).getString("access_token")
            true
        } finally {
            connection.disconnect()
        }
    }

    override val isUserSignedIn: Boolean
        get() = token != null

    override suspend fun getAccessToken(): String? = token

    override fun getAccessTokenSync(): String? = token

    override fun getTransformedUrl(url: String): String? = null

    override fun checkAndLogout(): Boolean {
        token = null
        return true
    }
}
