package com.zoho.creator.a

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.zoho.creator.a.sectionlist.ApplicationDashboardActivityKt
import com.zoho.creator.framework.utils.JSONParserNew
import com.zoho.creator.framework.utils.ZCFileUtil
import com.zoho.creator.framework.utils.ZOHOCreator

/**
 * A run's way behind the licence check, which the creator server stand-in never passes (so an
 * app's sections never load in a run):
 * `tools/run-app.sh creator --activity com.zoho.creator.a.BehindLicenceCheck [--extra APP_LINK_NAME=orders] [--extra LOGIN=jane]`.
 * It signs the user in as the splash's sign-in does, reads the app's sections from the server
 * without the licence flag (kept where the SDK keeps a section list, so that they open offline
 * too) and opens the app's dashboard on them, as the home's tap does; its forms, reports and pages
 * then open as a user taps them.
 */
class BehindLicenceCheck : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val login = intent.getStringExtra("LOGIN") ?: "jane"
        val linkName = intent.getStringExtra("APP_LINK_NAME") ?: "orders"
        // the run's creator server stand-in, where its port is not the one the app's settings name
        Integer.getInteger("creator.server.port")?.let {
            val domain = java.net.InetAddress.getLoopbackAddress().hostAddress + ":" + it
            ZOHOCreator.setDefaultCreatorDomain(domain)
            ZOHOCreator.setDefaultAccountsDomain(domain)
        }
        Thread {
            signInAs(login)
            val app = ZOHOCreator.getApplicationListSync(false).first { it.appLinkName == linkName }
            val url = java.net.URL("${ZOHOCreator.prefix}://${ZOHOCreator.getCreatorServerDomain()}/api/v2/${app.appOwner}/$linkName/sections")
            val connection = url.openConnection() as java.net.HttpURLConnection
            connection.setRequestProperty("Authorization", "Zoho-oauthtoken " + ZOHOCreator.getZCOAuthHelper()!!.getAccessTokenSync())
            val sections = org.json.JSONObject(connection.inputStream.readBytes().decodeToString()).apply { remove("license_enabled") }
            // kept where the SDK keeps a section list it read, so that they open offline too
            ZCFileUtil.getSectionListMetaJSONFile(app.appOwner, linkName).writeText(sections.toString())
            runOnUiThread {
                ZOHOCreator.setCurrentApplication(app)
                ZOHOCreator.setCurrentSectionList(JSONParserNew.parseForSectionListV2(sections.toString(), app))
                startActivity(Intent(this, ApplicationDashboardActivityKt::class.java).putExtra("ISCACHED", true)
                    .putExtra("ISFROMDASHBOARD", true).putExtra("ZCAPPLICATION", app))
                finish()
            }
        }.start()
    }
}
