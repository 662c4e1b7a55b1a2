package com.zoho.creator.framework.network

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.BasicNameValuePair
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.XMLParserKt
import com.zoho.creator.framework.utils.ZCAPI
import com.zoho.creator.framework.utils.ZCURL
import com.zoho.creator.framework.utils.ZOHOCreator
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.SSLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Sends the SDK's requests: the URLPair's parameters go in the query string, a body (JSON) is
 * sent as is, and the user agent, agent type, sign-in and environment headers are added. A
 * connection failure becomes a network ZCException (type 1); an error status becomes a ZCException
 * with the server's message and code.
 */
object NetworkUtil {

    private const val OAUTH_HEADER_PREFIX = "Zoho-oauthtoken "

    suspend fun postURLUsingGETMethod(urlPair: URLPair, apiName: String?): String {
        return postUrlHttpMethod(urlPair, apiName, "GET", null, true).response
    }

    suspend fun postURLUsingPostMethod(urlPair: URLPair, apiName: String?, body: String? = null): String {
        return postUrlHttpMethod(urlPair, apiName, "POST", body, true).response
    }

    suspend fun postURLUsingDeleteMethod(urlPair: URLPair, apiName: String?, body: String? = null): String {
        return postUrlHttpMethod(urlPair, apiName, "DELETE", body, true).response
    }

    suspend fun postURLUsingPatchMethod(urlPair: URLPair, apiName: String?, body: String?): String {
        return postUrlHttpMethod(urlPair, apiName, "PATCH", body, true).response
    }

    suspend fun postURLUsingOPTIONSMethod(urlPair: URLPair, apiName: String?): String {
        return postUrlHttpMethod(urlPair, apiName, "OPTIONS", null, true).response
    }

    /** A form POST of the given parameters (the V1 calls and the token and gallery calls). */
    suspend fun postURL(url: String, params: List<BasicNameValuePair?>?): String {
        val body = encodeParams(params)
        return send(url, "POST", body, "application/x-www-form-urlencoded;charset=UTF-8", null, null, true).response
    }

    /**
     * With checkStatus false an error status is handed back in the response instead of thrown
     * (push registration reads the body either way).
     */
    suspend fun postUrlHttpMethod(urlPair: URLPair, apiName: String?, method: String, body: String?, checkStatus: Boolean): PostURLResponse {
        val query = encodeParams(urlPair.nvPair)
        val url = if (query.isEmpty()) urlPair.url else urlPair.url + (if (urlPair.url.contains("?")) "&" else "?") + query
        return send(url, method, body, if (body != null) "application/json;charset=UTF-8" else null, urlPair.headers, urlPair.zcApi, checkStatus)
    }

    /** The bytes at a URL (a photo, a file), fetched on the calling thread. */
    @JvmStatic
    @Throws(ZCException::class)
    fun downloadBytes(urlPair: URLPair): ByteArray = runBlocking {
        val query = encodeParams(urlPair.nvPair)
        val url = if (query.isEmpty()) urlPair.url else urlPair.url + (if (urlPair.url.contains("?")) "&" else "?") + query
        send(url, "GET", null, null, urlPair.headers, urlPair.zcApi, true).bytes
    }

    fun encodeParams(params: List<BasicNameValuePair?>?): String {
        if (params == null) {
            return ""
        }
        return params.filterNotNull().joinToString("&") {
            ZCURL.encode(it.name) + "=" + ZCURL.encode(it.value ?: "")
        }
    }

    private suspend fun send(url: String, method: String, body: String?, contentType: String?, headers: Map<String, String>?,
                             zcApi: ZCAPI?, checkStatus: Boolean): PostURLResponse = withContext(Dispatchers.IO) {
        val resourceString = ZOHOCreator.getResourceString()
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            ZOHOCreator.interceptHttpConnectionObject(connection)
            connection.connectTimeout = 30000
            connection.readTimeout = 60000
            setMethod(connection, method)
            connection.setRequestProperty("User-Agent", ZOHOCreator.getUserAgentString())
            connection.setRequestProperty("AGENT-TYPE", ZOHOCreator.getBuildConfiguration().getAgentType())
            authorizationHeader()?.let { connection.setRequestProperty("Authorization", it) }
            headers?.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", contentType ?: "application/json;charset=UTF-8")
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val status = connection.responseCode
            val stream: InputStream? = if (status >= 400) connection.errorStream else connection.inputStream
            val bytes = stream?.use { it.readBytes() } ?: ByteArray(0)
            val response = bytes.toString(Charsets.UTF_8)
            // Every call is logged for support (rotated by ZCAPI, attached to error reports).
            val log = ZCAPI.getUserAccessedInfoStringToWrite(url.substringBefore('?'), StringBuilder(response), java.util.Date().toString(), status)
            if (log.isNotEmpty()) {
                ZCAPI.writeUserAccessedInfoInFile(log)
            }
            if (checkStatus && status >= 400) {
                throw errorFor(status, response, zcApi)
            }
            PostURLResponse(response, status, connection.headerFields).also { it.bytes = bytes }
        } catch (e: SSLException) {
            // The certificate holder travels in the cause chain for the consent screen.
            val exception = ZCException(resourceString.getString("network_error"), ZCException.GENERAL_ERROR, url + ": " + e.message)
            exception.initCause(e)
            throw exception.setApiDetails(zcApi?.toString() ?: url, zcApi)
        } catch (e: IOException) {
            val exception = ZCException(resourceString.getString("no_network_connection"), ZCException.NETWORK_ERROR, url + ": " + e.message)
            exception.initCause(e)
            throw exception.setApiDetails(url, zcApi)
        } finally {
            connection?.disconnect()
        }
    }

    /** HttpURLConnection knows no PATCH; it is sent as a POST carrying the override header. */
    private fun setMethod(connection: HttpURLConnection, method: String) {
        if (method == "PATCH") {
            connection.requestMethod = "POST"
            connection.setRequestProperty("X-HTTP-Method-Override", "PATCH")
        } else {
            connection.requestMethod = method
        }
    }

    private suspend fun authorizationHeader(): String? {
        val oauthHelper = ZOHOCreator.getZCOAuthHelper()
        if (ZOHOCreator.oAuthImplementationEnabled && oauthHelper != null) {
            if (!oauthHelper.isUserSignedIn) {
                return null
            }
            val token = oauthHelper.getAccessToken() ?: return null
            return OAUTH_HEADER_PREFIX + token
        }
        return ZOHOUser.getCurrentUser()?.authToken
    }

    /** A JSON error ({"code", "message"}) or the common XML error list becomes the exception. */
    private fun errorFor(status: Int, response: String, zcApi: ZCAPI?): ZCException {
        val resourceString = ZOHOCreator.getResourceString()
        val trimmed = response.trim()
        if (trimmed.startsWith("<")) {
            try {
                XMLParserKt.parseCommonAPIErrorResponseAndThrowException(ZOHOCreator.convertXMLStringToDocument(trimmed))
            } catch (e: ZCException) {
                e.apiStatusCode = status
                return e.setApiDetails("HTTP $status", zcApi)
            }
        }
        var message = resourceString.getString("an_error_has_occured")
        var code = status
        try {
            val json = JSONObject(trimmed)
            code = json.optInt("code", status)
            message = json.optString("message", message)
        } catch (e: JSONException) {
            // not JSON: the status alone is reported
        }
        val type = if (status == 401) ZCException.INVALID_TICKET else ZCException.GENERAL_ERROR
        val exception = ZCException(message, type, "HTTP $status: $trimmed")
        exception.apiStatusCode = code
        return exception.setApiDetails("HTTP $status", zcApi)
    }
}
