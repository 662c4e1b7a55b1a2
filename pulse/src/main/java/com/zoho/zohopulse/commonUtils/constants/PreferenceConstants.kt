/*
 * Keys for the shared preferences: the file name that PreferenceUtils opens and the keys of stored
 * entries, such as the client portal id whose mere presence isClientPortalApp checks.
 */
package com.zoho.zohopulse.commonUtils.constants

object PreferenceConstants {
    const val PREFS_FILE_NAME = "ZohoPulsePrefs"
    const val SHARED_PREFS_CLIENT_PORTALID = "clientPortalId"
    const val IS_SCOPE_ADMIN_PREFS = "isScopeAdmin"
    const val USER_NAME_PREFS = "userName"
    const val USER_ID_PREFS = "userId"
    const val APP_LOCK_TYPE_PREFS = "appLockType"
    const val ALLOW_TEXT_COPY_PREFS = "allowTextCopy"
    const val SHARE_USAGE_PREFS = "shareUsageStats"
    const val CRASH_REPORT_PREFS = "sendCrashReports"
    const val INCLUDE_EMAIL_PREFS = "includeEmailInReports"
}
