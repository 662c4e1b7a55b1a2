package com.zoho.creator.framework.utils

import java.io.File

/**
 * Where the SDK keeps its files in the app's private directory: cached section lists, the
 * notification log, page caches, bookings app details and the trusted-certificate store.
 */
object ZCFileUtil {

    private var userPrivateDirectory: File? = null

    /** The private directory set by ZOHOCreator.initialize, else the files dir property. */
    @JvmStatic
    fun getUserPrivateDirectory(): File {
        val directory = userPrivateDirectory ?: File(ZOHOCreator.getFilesDir())
        if (!directory.exists()) {
            directory.mkdirs()
        }
        return directory
    }

    @JvmStatic
    fun setUserPrivateDirectory(directory: File?) {
        userPrivateDirectory = directory
    }

    /** The cached XML section list of an application. */
    @JvmStatic
    fun getSectionListMetaFile(appOwner: String, appLinkName: String): File {
        return File(getUserPrivateDirectory(), "zcsectionlist_" + appOwner + "_" + appLinkName + ".xml")
    }

    /** The cached JSON section list of an application. */
    @JvmStatic
    fun getSectionListMetaJSONFile(appOwner: String, appLinkName: String): File {
        return File(getUserPrivateDirectory(), "zcsectionlist_" + appOwner + "_" + appLinkName + ".json")
    }

    @JvmStatic
    fun isSectionListMetaFileExists(appOwner: String, appLinkName: String): Boolean {
        return getSectionListMetaFile(appOwner, appLinkName).exists() || getSectionListMetaJSONFile(appOwner, appLinkName).exists()
    }

    /** A report kept offline: its first page's answer (columns, layout), read when it opens from the store. */
    @JvmStatic
    fun getReportMetaJSONFile(appOwner: String, appLinkName: String, reportLinkName: String): File {
        return File(getUserPrivateDirectory(), "zcreport_" + appOwner + "_" + appLinkName + "_" + reportLinkName + ".json")
    }

    @JvmStatic
    fun getNotificationListFile(): File {
        return File(getUserPrivateDirectory(), "zcnotificationlist.json")
    }

    @JvmStatic
    fun getPageCacheMetaFile(appOwner: String?, appLinkName: String?, pageLinkName: String?): File {
        return File(File(getUserPrivateDirectory(), "page-cache"), appOwner + "_" + appLinkName + "_" + pageLinkName + ".json")
    }

    internal val bookingsAppDetailsFile: File
        get() = getBookingsAppDetailsFile()

    @JvmStatic
    fun getBookingsAppDetailsFile(): File {
        return File(getUserPrivateDirectory(), "zcbookingsappdetails.json")
    }

    /** The key store of server certificates the user chose to trust. */
    @JvmStatic
    fun getKeyStoreFile(): File {
        return File(getUserPrivateDirectory(), "zctrustedcertificates.bks")
    }
}
