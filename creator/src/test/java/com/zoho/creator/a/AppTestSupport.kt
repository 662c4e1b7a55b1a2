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
 * records database helper, the Room database, the user, the SDK's in-memory user, workspace and app
 * list caches) are dropped and the app's start runs again.
 */
fun restartAppProcess() {
    val sdk = ZOHOCreator::class.java.getDeclaredField("daggerAppComponent").apply { isAccessible = true }.get(ZOHOCreator)
    val fresh = com.zoho.creator.framework.dagger.DaggerAppComponent.create()
    sdk.javaClass.declaredFields.filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }.forEach { it.isAccessible = true; it.set(sdk, it.get(fresh)) }
    ZOHOCreator.setRecordsDBHelper(null)
    com.zoho.creator.a.localstorage.impl.db.ZCDatabase::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    ZOHOUser.setZOHOUser(null)
    ZOHOCreator.setIsAppMemoryNotCleared(false)
    (androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>() as ZCreatorApplication).onCreate()
}

/**
 * Signs the account in through the app's own sign-in helper, as the account chooser does, and
 * fetches the user as the splash's initial process does (the splash has run in this process).
 */
fun signInAs(login: String = "jane"): ZOHOUser {
    val helper = ZOHOCreator.getZCOAuthHelper() as OAuthHelperImplementation
    check(helper.signIn(login))
    ZOHOUser.setZOHOUser(null)
    ZOHOCreator.setIsAppMemoryNotCleared(true)
    val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
    return kotlinx.coroutines.runBlocking {
        MobileUtilNew.getZohoUserObjectFromNetworkIfRequired(context, ZOHOCreator.getOAuthImplementationEnabled())
    }!!
}

/** Runs the main looper until the condition holds (background work posts back to it). */
fun awaitMain(timeoutMillis: Long = 30000, condition: () -> Boolean) {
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

/** A submission kept on the device, as the form's offline save leaves it (state 1 unsynced, 2 failed). */
fun keepOfflineEntry(recordId: String, appOwner: String, appLinkName: String, formLinkName: String, formName: String, state: Int) {
    val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
    val values = android.content.ContentValues()
    values.put("REC_ID", recordId)
    values.put("APP_OWNER", appOwner)
    values.put("APP_LINK_NAME", appLinkName)
    values.put("COMP_LINK_NAME", formLinkName)
    values.put("COMP_NAME", formName)
    values.put("STATE", state.toString())
    values.put("ACTION_TIME", System.currentTimeMillis())
    com.zoho.creator.a.localstorage.impl.db.ZCDatabase.getRoomDatabase(context, RecordsDataBaseStorage).openHelper.writableDatabase
        .insert("offline_action", android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE, values)
}

/** Lays a list out at a phone's width so its rows are bound and can be tapped. */
fun layOut(view: android.view.View) {
    view.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.AT_MOST))
    view.layout(0, 0, 720, 1280)
}

/** The home as the splash opens it (signed in already), once the user's apps are listed and refreshed. */
fun openAppHome(): ZohoCreatorDashBoardActivity {
    val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
    val home = org.robolectric.Robolectric.buildActivity(ZohoCreatorDashBoardActivity::class.java,
        android.content.Intent(context, ZohoCreatorDashBoardActivity::class.java).putExtra("IS_FROM_SDK_UTIL", true)).setup().get()
    awaitMain { homeAppNames(home).size >= 2 && homeRefreshed(home) }
    return home
}

/**
 * Whether the refresh that follows the home's first list is over: the "Updating" bar it shows is
 * gone. Until then its threads post to the home's window, also after the test that opened it, where
 * the next test's set-up would lay that window out before it has an application.
 */
fun homeRefreshed(home: ZohoCreatorDashBoardActivity): Boolean =
    androidx.lifecycle.ViewModelProvider(home)[com.zoho.creator.a.viewmodel.DashboardViewModel::class.java].isInitialAppListRefreshed &&
        home.findViewById<android.view.View>(R.id.appRefreshLoader).visibility != android.view.View.VISIBLE

/** The names of the apps the home's grid shows, sorted (none while the grid is hidden). */
fun homeAppNames(home: android.app.Activity): List<String> {
    val grid = home.findViewById<android.widget.GridView>(R.id.gridView1)
    if (grid.visibility != android.view.View.VISIBLE) return emptyList()
    val adapter = grid.adapter ?: return emptyList()
    return (0 until adapter.count).map { (adapter.getItem(it) as com.zoho.creator.framework.model.ZCApplication).appName!! }.sorted()
}

/** The first view of this type in the tree, depth first. */
fun <T : android.view.View> findView(root: android.view.View, type: Class<T>): T? {
    if (type.isInstance(root)) return type.cast(root)
    if (root is android.view.ViewGroup) for (i in 0 until root.childCount) findView(root.getChildAt(i), type)?.let { return it }
    return null
}
