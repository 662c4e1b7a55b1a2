package com.zoho.creator.a

import android.os.Looper
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import creatorserver.CreatorServer
import org.robolectric.Shadows.shadowOf

/**
 * The creator server stand-in on a free loopback port; the app (started by the test runner from
 * its manifest, so ZCreatorApplication has run) is pointed at it as zc.properties points it at the
 * run tool's port.
 */
fun startAppServer(): CreatorServer {
    restartAppProcess()
    val server = CreatorServer.start(0)
    ZOHOCreator.prefix = "http"
    ZOHOCreator.setDefaultCreatorDomain(server.domain)
    ZOHOCreator.setDefaultAccountsDomain(server.domain)
    return server
}

/**
 * What a new process of the app starts with: the statics that other tests in this JVM left (the
 * records database helper, the Room database, the user) are dropped and the app's start runs again.
 */
fun restartAppProcess() {
    ZOHOCreator.setRecordsDBHelper(null)
    com.zoho.creator.a.localstorage.impl.db.ZCDatabase::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    ZOHOUser.setZOHOUser(null)
    (androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>() as ZCreatorApplication).onCreate()
}

/**
 * Signs the account in through the app's own sign-in helper, as the account chooser does, and
 * fetches the user as the splash's initial process does.
 */
fun signInAs(login: String = "jane"): ZOHOUser {
    val helper = ZOHOCreator.getZCOAuthHelper() as OAuthHelperImplementation
    check(helper.signIn(login))
    ZOHOUser.setZOHOUser(null)
    val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
    return kotlinx.coroutines.runBlocking {
        MobileUtilNew.getZohoUserObjectFromNetworkIfRequired(context, ZOHOCreator.getOAuthImplementationEnabled())
    }!!
}

/** Runs the main looper until the condition holds (background work posts back to it). */
fun awaitMain(timeoutMillis: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(20)
    }
}

/** The creator server's answer to a GET as the signed-in seed user (default jane) sees it. */
fun serverGet(server: CreatorServer, path: String, token: String = "token-jane"): org.json.JSONObject {
    val connection = java.net.URL("http://" + server.domain + path).openConnection() as java.net.HttpURLConnection
    connection.setRequestProperty("Authorization", "Zoho-oauthtoken $token")
    return try {
        org.json.JSONObject(connection.inputStream.readBytes().decodeToString())
    } finally {
        connection.disconnect()
    }
}
