package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCCondition
import com.zoho.creator.framework.model.components.report.ZCRecordApprovalElement
import com.zoho.creator.framework.network.NetworkUtil
import java.io.File
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.json.JSONException

/*
 * Gallery app installation checks, approval task and detail lookups, and helpers
 * that inspect Creator server URLs and domains.
 */
object ZOHOCreator {

    private var portalID: Long = 0

    @Throws(ZCException::class)
    fun isGalleryAppInstalledSync(loginUserName:String,taskID: String):Boolean
    {
        // Blocks the calling thread until the request and parsing finish.
        return runBlocking {
            isGalleryAppInstalled(loginUserName, taskID)
        }
    }
    @Throws(ZCException::class)
    public suspend fun isGalleryAppInstalled(loginUserName:String?,taskID: String?):Boolean
    {
        var resultMap:HashMap<String,String> = getGalleryAppInstalledAppLinkName(loginUserName, taskID)
        // A non-empty ERROR entry is reported as code 2. Otherwise the presence of APP_LINK_NAME
        // alone decides the result.
        if ( (resultMap.get("ERROR") != null) && (resultMap.get("ERROR")!!.length != 0))
        {
            throw ZCException(resourceString.getString("an_error_has_occured"),2,resultMap.get("ERROR") as String)
        }
        if(resultMap.get("APP_LINK_NAME") != null)
        {
            return true
        }
        return false
    }

    @Throws(ZCException::class)
    suspend fun getGalleryAppInstalledAppLinkName(loginUserName:String?,taskID: String?):HashMap<String, String>
    {
        // A null or empty user name fails with code 5 before any request is sent.
        if(loginUserName != null && loginUserName.length != 0)
        {
            var urlNVPair:URLPair = ZCURL.getGalleryAppInstallationCheckURL(loginUserName,taskID)
            val result: String = NetworkUtil.postURL(urlNVPair.url,urlNVPair.nvPair) as String
            return JSONParserKt.parseForCheckGalleryAppInstallation(result)
        }
        else{
            throw ZCException(resourceString.getString("an_error_has_occured"),5,"Invalid Login UserName")
        }
    }

    internal fun getFileToCachePage(pageComponent: ZCComponent) :File
    {
        var cachePageFolder = File(ZCFileUtil.getUserPrivateDirectory(), "page-cache")

        var isCachePageFolderExist = cachePageFolder.exists()

        if(isCachePageFolderExist == false)
        {
            // mkdir creates only this one level under the private directory.
            cachePageFolder.mkdir()
        }

        return ZCFileUtil.getPageCacheMetaFile(pageComponent.appOwner,pageComponent.appLinkName, pageComponent.componentLinkName)
    }

    @JvmStatic
    @Throws(ZCException::class, JSONException::class)
    suspend fun getApprovalTaskList(application: ZCApplication,approvalType:String?,searchText:String?,top:Int,skip:Int):HashMap<String,Any>{
        val urlNVPair:URLPair =ZCURL.getApprovalTasksListURL(application, approvalType,
                searchText, top, skip);
        val resultString:String = NetworkUtil.postURLUsingGETMethod(urlNVPair,"approvalAPI") as String
        // Throws NullPointerException if the application has no link name or owner.
        return JSONParserKt.parseApprovalListJSON(resultString, application.appLinkName!!, application.appOwner!!);
    }

    // Allowed operator codes per field type.
    fun isValidOperator(fieldType: ZCFieldType, operatorType: Int): Boolean {
        // Field types are matched by their toString names. Each branch lists the only operator
        // codes allowed for that type.
        if (ZCFieldType.isNumberField(fieldType) || fieldType.toString() == "AUTO NUMBER") {
            if (!(operatorType == 18 || operatorType == 19 || operatorType == 29 || operatorType == 30
                            || operatorType == 20 || operatorType == 21 || operatorType == 22 || operatorType == 23 || operatorType == 58)) {
                return false
            }
        } else if (fieldType.toString().equals("DECISION CHECK BOX")) {
            if (!(operatorType == 49 || operatorType == 50)) {
                return false
            }
        } else if (fieldType.toString().equals("DATE") || fieldType.toString().equals("DATE TIME")) {
            // Date and date-time fields defer entirely to ZCCondition's date operator set.
            return ZCCondition.isDateOperator(operatorType)
        } else if (ZCFieldType.isMediaField(fieldType)) {
            if (!(operatorType == 29 || operatorType == 30)) {
                return false
            }
        } else if (!(
                        operatorType == 18 || operatorType == 19
                                || operatorType == 29 || operatorType == 30 || operatorType == 24 || operatorType == 25
                                || operatorType == 28 || operatorType == 26 || operatorType == 27)) {
            return false
        }
        return true
    }

    @JvmStatic
    fun isCreatorLiveUrl(urlString: String): Boolean{
        // With a nonzero portalID, only the portal server host or its subdomains count. The port
        // is compared only when the server string has one.
        if (portalID!=0L) {
            val portalServer = ZCURL.getCreatorServerURLWithoutPrefix()
            return isHostOfDomain(getHostFromUrl(urlString, portalServer.contains(":")), portalServer)
        }
        // The whole authority, including any port or user info, must equal the server or one of
        // its derived domains.
        var domainName = getDomainFromUrl(urlString)
        if (domainName.isBlank()) return false
        var serverName = ZCURL.getCreatorServerURLWithoutPrefix()
        return serverName == domainName
                || getLiveServerDomains(serverName).contains(domainName)
                || isCreatorServerDomain(domainName)
    }


    fun isLiveServerDomainOfCurrentServer(urlDomain:String):Boolean{
        return getLiveServerDomains(ZCURL.getCreatorServerURLWithoutPrefix()).contains(urlDomain)
    }

    fun getDomainFromUrl(urlString: String):String {
        var index = urlString.indexOf("://")
        index = if (index == -1) 0 else index + 3
        var end: Int = urlString.indexOf("/", index)
        var anchorEnd: Int = urlString.indexOf("#", index)
        var paramEnd = urlString.indexOf("?", index)
        // end becomes whichever of "/" and "#" comes first.
        if (end == -1 || (anchorEnd != -1 && anchorEnd < end)) end = anchorEnd
        // paramEnd becomes whichever of "?" and end comes first. If none is found, the rest of the
        // string is returned.
        if (end != -1 && (paramEnd == -1 || paramEnd >= end)) paramEnd = end
        return if (paramEnd != -1) {
            urlString.substring(index, paramEnd)
        } else {
            urlString.substring(index)
        }
    }
    /**
     * Drops user info up to the last "@". The port is dropped unless keepPort is set.
     */
    private fun getHostFromUrl(urlString: String, keepPort: Boolean): String {
        val authority = getDomainFromUrl(urlString).substringAfterLast("@")
        return if (keepPort) authority else authority.substringBefore(":")
    }

    /**
     * Matches the domain itself or a subdomain after a dot, ignoring case. So "xcreator.zoho.com"
     * does not match "creator.zoho.com".
     */
    private fun isHostOfDomain(host: String, domain: String): Boolean {
        if (host.isEmpty() || domain.isEmpty()) return false
        return host.equals(domain, true) || host.endsWith(".$domain", true)
    }

    /**
     * "creatorexport.zoho" must be the first label or follow a dot. Everything after it must be
     * exactly one supported suffix: "a.creatorexport.zoho.eu" leaves ".eu" (true), but any extra
     * trailing label fails.
     */
    private fun isCreatorExportHost(host: String): Boolean {
        val name = host.toLowerCase(Locale.ROOT)
        val base = "creatorexport.zoho"
        val start = if (name.startsWith("$base.")) {
            0
        } else {
            val index = name.indexOf(".$base.")
            if (index == -1) return false
            index + 1
        }
        return isCreatorSupportedZohoDC(name.substring(start + base.length))
    }

    fun getDomainNameIfUrlIsCreatorUrl(urlString: String):String?{
        if (isCreatorLiveUrl(urlString)){
            return getDomainFromUrl(urlString)
        }
        return null
    }

    private fun isCreatorSupportedZohoDC(zohoDomain:String): Boolean {
        return when(zohoDomain){
            ".eu", ".com", ".in", ".jp", ".com.au", ".com.cn" -> true
            else -> false
        }
    }
    private fun isSupportedCreatorServers(serverName:String, isAppServer:Boolean): Boolean {
        return if (isAppServer){
            return serverName == "app" ||
                    serverName == "iapp" ||
                    serverName == "preapp" ||
                    serverName == "debugapp" ||
                    serverName == "performanceapp" ||
                    serverName == "integapp" ||
                    serverName == "qaapp"||
                    serverName == "labapp";
        }else{
            serverName == "creator" ||
                    serverName == "precreator" ||
                    serverName == "icreator" ||
                    serverName == "creatordebug" ||
                    serverName == "creatorperformance" ||
                    serverName == "creatorinteg" ||
                    serverName == "creatorqa" ||
                    serverName == "creatorlab"||
                    serverName == "creatorplatform";
        }
    }
    /**
     * Example: "creator.zoho.com" gives "creatorapp.zoho.com" and "app.zohocreator.com". A name
     * whose first label already ends in "app" gives an empty list.
     */
    private fun getLiveServerDomains(serverName:String):List<String>{
        if (isCreatorServerDomain(serverName)){
            val splitted = serverName.split(".", limit = 3)
            if (splitted.size < 2) return listOf()
            when(splitted[1]){
                "zoho","localzoho" ->{
                   if (splitted[0].endsWith("app")){
                       return listOf()
                   }else{
                       val liveDomains = mutableListOf<String>()
                       liveDomains.add(serverName.replace("creator","creatorapp"))
                       liveDomains.add(serverName.replace("creator","app").replace("zoho","zohocreator"))

                       return liveDomains
                   }
                }
            }
            return listOf()
        }
        return listOf()
    }

    /**
     * With limit 3 the last part keeps multi-label suffixes: "creatorapp.zoho.com.au" splits into
     * "creatorapp", "zoho" and "com.au".
     */
    private fun isCreatorServerDomain(serverName:String):Boolean{
        val splitted: List<String> = serverName.split(".", limit = 3);
        if ( splitted.size < 3)return false

        var appName = splitted[0]
        if (!isCreatorSupportedZohoDC("."+splitted[2])) return false
        when(splitted[1]){
            "zoho", "localzoho" -> {
                // "creatorapp" is checked as "creator". Under zohocreator the first label is
                // checked against the app names instead.
                if(appName.endsWith("app")){
                    appName = appName.substring(0,appName.length - 3)
                }
                return isSupportedCreatorServers(appName,false)
            }
            "zohocreator","localzohocreator" -> return isSupportedCreatorServers(appName,true)
        }
        return false
    }

    @JvmStatic
    public fun isCreatorExportUrl(urlString: String): Boolean {
        if (portalID!=0L) {
            val portalServer = ZCURL.getCreatorServerURLWithoutPrefix()
            return isHostOfDomain(getHostFromUrl(urlString, portalServer.contains(":")), portalServer)
        }
        return isCreatorExportHost(getHostFromUrl(urlString, false))
    }


    @JvmStatic
    public fun isCreatorExportUrl(url: URL): Boolean {
        if (portalID != 0L) {
            val portalServer = ZCURL.getCreatorServerURLWithoutPrefix()
            // url.port is -1 when no port is written, so the host alone is compared then.
            val host = if (portalServer.contains(":") && url.port != -1) "${url.host}:${url.port}" else url.host
            return isHostOfDomain(host, portalServer)
        }
        return isCreatorExportHost(url.host)
    }

    @JvmStatic
    @Throws(ZCException::class)
    suspend fun getApprovalDetails(
            application: ZCApplication,
            formLinkName:String?,
            recordID:String?,
            approvalID:String?): ZCRecordApprovalElement? {
        val urlNVPair:URLPair = ZCURL.getApprovalDetailsUrl(application,
                formLinkName, recordID, approvalID);
        val resultString:String =  NetworkUtil.postURLUsingGETMethod(urlNVPair,"approvalDetailsAPI") as String
        val recordApprovalElement:ZCRecordApprovalElement? = JSONParserKt.parseForRecordApprovalElement(resultString)

        // A response that cannot be parsed becomes a code-2 exception carrying the request URL and
        // the API details.
        if (recordApprovalElement == null){
            throw ZCException(resourceString.getString("an_error_has_occured"),
                    2, resourceString.getString("unable_to_get")
                    + getURLStringForException(urlNVPair.url, urlNVPair.nvPair))
                    .setApiDetails("Get approval details",urlNVPair.zcApi);
        }

        return recordApprovalElement
    }

}
