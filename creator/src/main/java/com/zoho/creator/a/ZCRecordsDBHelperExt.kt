/*
 * Gives the SDK's records helper the app's own queries as extension properties and functions. Each
 * one casts the helper to RecordsDBHelper and forwards the call unchanged. The JvmName makes Java
 * see them as static methods of ZCRecordsDBHelperExt that take the helper as their first argument.
 * If the helper were any other type, the cast would throw ClassCastException on first use.
 */
@file:JvmName("ZCRecordsDBHelperExt")

package com.zoho.creator.a

import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent

// The app's own records, read through the SDK's records helper (ZOHOCreator.getRecordDBHelper()),
// which in this app is always a RecordsDBHelper.

private val ZCRecordsDBHelper.app get() = this as RecordsDBHelper

/**
 * Each property is a getter, so every read queries the helper again and nothing is cached here.
 */
val ZCRecordsDBHelper.allFailedEntriesCount get() = app.allFailedEntriesCount
val ZCRecordsDBHelper.offlineUnsyncedEntriesCount get() = app.offlineUnsyncedEntriesCount
val ZCRecordsDBHelper.fileDownloadPausedViewTableNamesInfo get() = app.fileDownloadPausedViewTableNamesInfo
val ZCRecordsDBHelper.offlinedApplicationList get() = app.offlinedApplicationList
val ZCRecordsDBHelper.componentsInfoListFromComponetsTable get() = app.componentsInfoListFromComponetsTable
val ZCRecordsDBHelper.allUnreadNotificationList get() = app.allUnreadNotificationList

fun ZCRecordsDBHelper.getPendingGalleryAppsInstallationInfo() = app.getPendingGalleryAppsInstallationInfo()
fun ZCRecordsDBHelper.removePendingGalleryAppsInstallationInfo(taskIds: List<String>) = app.removePendingGalleryAppsInstallationInfo(taskIds)
fun ZCRecordsDBHelper.setApplicationSpecificPropertiesFromZCAppTable(appList: List<ZCApplication>) = app.setApplicationSpecificPropertiesFromZCAppTable(appList)
/**
 * A single application is wrapped in a one-element list and passed to the list variant.
 */
fun ZCRecordsDBHelper.setApplicationSpecificPropertiesFromZCAppTable(application: ZCApplication) = app.setApplicationSpecificPropertiesFromZCAppTable(listOf(application))

fun ZCRecordsDBHelper.clearUnreadNotificationList() = app.clearUnreadNotificationList()
fun ZCRecordsDBHelper.removeComponentFromFavorites(component: ZCComponent) = app.removeComponentFromFavorites(component)
fun ZCRecordsDBHelper.getFavoriteComponentsList() = app.getFavoriteComponentsList()
fun ZCRecordsDBHelper.getAppShortcutInfo(shortcutId: String) = app.getAppShortcutInfo(shortcutId)
