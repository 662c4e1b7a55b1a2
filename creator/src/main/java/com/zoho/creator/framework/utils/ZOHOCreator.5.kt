package com.zoho.creator.framework.utils

import android.content.Context
import android.os.Build
import android.util.Log
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCNotification
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCNotificationRecordInfo
import com.zoho.creator.framework.network.NetworkUtil
import java.io.File

object ZOHOCreator {

    private var isCodeSignedApp: String? = null

    fun storeInsIdInPref(context: Context, insId: String?) {
        val preference = context.getSharedPreferences("CreatorAppPref", Context.MODE_PRIVATE)
        // Passing null for insId removes the key. apply() writes asynchronously.
        preference.edit().putString("insId", insId).apply()
    }

    fun getInsIdFromPref(context: Context): String? {
        val preference = context.getSharedPreferences("CreatorAppPref", Context.MODE_PRIVATE)
        return preference.getString("insId", null)
    }

    private fun getPushNotificationDeviceId(context: Context): String? {
        val preference = context.getSharedPreferences("Login", Context.MODE_PRIVATE)
        return preference.getString("RegistrationID", null)
    }

    fun storePushNotificationRegistered(context: Context, isRegistered: Boolean) {
        val preference = context.getSharedPreferences("Login", Context.MODE_PRIVATE)
        val editor = preference.edit()
        // The flag is stored as the text "true" or "false". isPushNotificationRegistered reads it
        // back as a string and treats a missing key as false.
        editor.putString("notificationReg", isRegistered.toString())
        editor.apply()
    }

    fun isPushNotificationRegistered(context: Context): Boolean {
        val preference = context.getSharedPreferences("Login", Context.MODE_PRIVATE)
        val isRegistered = preference.getString("notificationReg", "false")!!.toBoolean()
        return isRegistered
    }

    suspend fun unRegisterPushNotification(context: Context, displayName: String? = null) {
        try {
            // 1. check whether push notification has been activated
            var status = isPushNotificationRegistered(context)
            if (!status) {
                return
            }
            // 2. get registration id
            val registrationId = getPushNotificationDeviceId(context)
            if (registrationId.isNullOrEmpty()) {
                return
            }
            // The install id is generated and stored when missing so the request always carries
            // one, although the finally block removes it again.
            var installId = getInsIdFromPref(context)
            if (installId.isNullOrEmpty()) {
                installId = getPushNotificationInstallIdForRegistration()
                storeInsIdInPref(context, installId)
            }
            context.getSharedPreferences("Login", Context.MODE_PRIVATE)
                .getString("NotificationDebugBuildAppId", null)
            val currentApplicationId = context.packageName
            val osVersion = Build.VERSION.RELEASE
            val deviceName = Build.BRAND + " " + Build.MODEL
            val is_Code_Signed = isCodeSignedApp()
            registerPushNotification(installId, registrationId, "unregister", "AND", currentApplicationId, osVersion, "CNS", deviceName, is_Code_Signed, displayName)
            // These keys are cleared only after the unregister call returns without throwing. If
            // it fails, the device still counts as registered and a later call can retry.
            val preference = context.getSharedPreferences("Login", Context.MODE_PRIVATE)
            val editor = preference.edit()
            editor.remove("notificationReg")
            editor.remove("RegistrationID")
            editor.remove("NotificationDebugBuildAppId")
            editor.apply()
        } catch (exception: ZCException) {
            Log.e("ZOHO Creator", exception.message ?: "")
        } finally {
            // Runs on every exit path, including the early returns and exceptions other than
            // ZCException, so the stored install id never survives an unregister attempt, even one
            // generated just above.
            val preference = context.getSharedPreferences("CreatorAppPref", Context.MODE_PRIVATE)
            preference.edit().remove("insId").apply()
        }
    }


    @JvmStatic
    @Throws(ZCException::class)
    suspend fun enablePushNotificationForReport(componentLinkNames: List<ZCComponent>, application: ZCApplication, actionType: String?): HashMap<String, Boolean> {
        return enablePushNotificationForReportV2(application, componentLinkNames, actionType)
    }

    @Throws(ZCException::class)
    private suspend fun enablePushNotificationForReportV2(application: ZCApplication, componentLinkNames: List<ZCComponent>, actionType: String?): HashMap<String, Boolean> {
        // Only the first component is used, and an empty list throws IndexOutOfBoundsException.
        // The returned map always holds exactly one entry.
        val urlForAddPrivilege = ZCURLNew.getEnableDisablePushNotificationForReportURLV2(application, componentLinkNames[0].getComponentLinkName())
        var operationResult: Boolean
        val resultMap = HashMap<String, Boolean>()
        when (actionType) {
            "enable" -> {
                val urlContents = NetworkUtil.postURLUsingPostMethod(urlForAddPrivilege, "")
                operationResult = JSONParserNew.parsePushNotificationEnableResponseForReport(urlContents)
            }
            "disable" -> {
                val urlContents = NetworkUtil.postURLUsingDeleteMethod(urlForAddPrivilege, "")
                operationResult = JSONParserNew.parsePushNotificationDisableResponseForReport(urlContents)
            }
            else -> {
                // A null actionType, or anything other than "enable" or "disable", fails with
                // error code 2 before any request is sent.
                throw ZCException(resourceString.getString("an_error_has_occured"), 2)
            }
        }
        resultMap[componentLinkNames[0].getComponentLinkName()] = operationResult
        return resultMap
    }

    @JvmStatic
    @Throws(ZCException::class)
    suspend fun getNotificationList(appLinkName: String?, fromCache: Boolean): List<ZCNotification> {
        return getNotificationList(appLinkName, null, null, fromCache)
    }

    @Throws(ZCException::class)
    suspend fun getNotificationList(applicationLinkName: String?, referenceId: String?, anOwnerName: String?, fromCache: Boolean): List<ZCNotification> {
        // applicationLinkName is not passed on, so the list does not depend on it.
        return getNotificationListV2(referenceId, anOwnerName, fromCache)
    }

    @Throws(ZCException::class)
    suspend fun getNotificationListV2(refId: String?, anOwnerName: String?, fromCache: Boolean): List<ZCNotification> {
        var responseForNotifications: List<ZCNotification>? = null
        val notificationListFile = ZCFileUtil.getNotificationListFile()
        val urlData = ZCURLNew.getNotificationListURLV2(refId,
                anOwnerName,
                200
        )
        var isContentRead = false
        var isFromCache = true
        var responseText: String? = null
        // With fromCache set and a cached file present, the network is skipped entirely. If the
        // file is missing, the list is fetched even when fromCache is true.
        if (fromCache && notificationListFile.exists()) {
            isContentRead = true
        }
        if (!isContentRead) {
            try {
                responseText = NetworkUtil.postURLUsingGETMethod(urlData, "")
            } catch (e: ZCException) {
                // An offline error falls back to the cached file only if one exists. Any other
                // failure, or offline with no cache, propagates.
                if (e.isNetworkUnAvailableException && notificationListFile.exists()) {
                    isContentRead = true
                } else {
                    throw e
                }
            }
        }
        // No response from the server: fall back to the cached file
        if (responseText == null) {
            responseText = readResponseFromFile(notificationListFile)
            isFromCache = true
        } else {
            isFromCache = false
        }
        responseForNotifications = JSONParserNew.parseForNotificationsListV2(responseText!!)
        if (responseForNotifications == null) {
            throw ZCException(resourceString.getString("an_error_has_occured"), 2, "").setApiDetails("Get Notification list", urlData.getZcApi())
        }
        // The cache is rewritten only from a fresh server response, and only after it parsed, so a
        // response that fails to parse never replaces a good cached list.
        if (!isFromCache) {
            if (notificationListFile.exists()) {
                notificationListFile.delete()
            }
            ZOHOCreator.writeResponseToFile(responseText!!, notificationListFile)
        }

        return responseForNotifications
    }

    suspend fun getRecordInfoFromRfidAndAppOwner(rfidAndAppOwnerName: String): ZCNotificationRecordInfo {
        val splittedString = rfidAndAppOwnerName.split(",") // For split that string into app owner name and rfid
        // Input is expected as "refId,owner": "123,alice" gives refId "123" and owner "alice". A
        // string without a comma throws IndexOutOfBoundsException, and parts after the second are
        // ignored.
        val recordRfid = splittedString[0]
        val appOwnerName = splittedString[1]
        return getRecordInfoFromRefId(recordRfid, appOwnerName)
    }

    @JvmStatic
    @Throws(ZCException::class)
    suspend fun getRecordInfoFromRefId(refId: String, appOwnerName: String): ZCNotificationRecordInfo {
        return getRecordInfoFromRefIdV2(refId, appOwnerName)
    }
}
