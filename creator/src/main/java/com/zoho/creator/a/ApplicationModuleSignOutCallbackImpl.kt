/*
 * Cleans up after a user signs out, through two hooks of the module sign-out interface plus a
 * separate portal reset. handleAppSignOut runs per-user cleanups through helpers, clears two
 * preference stores and deletes cached profile picture files. It then detaches the user from
 * analytics. afterAllModulesCleared resets the language, the OAuth helper cache, the records
 * database helper and the analytics settings. clearPortalSharedPref resets stored customer-portal
 * settings, choosing the default accounts domain from flags it reads before removing them.
 */
package com.zoho.creator.a

import android.app.Activity
import android.content.Context
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.interfaces.SignOutCallbackForModule
import java.io.File

/**
 * A Kotlin object with no fields, so every sign-out goes through one shared instance that keeps no
 * state between calls.
 */
object ApplicationModuleSignOutCallbackImpl : SignOutCallbackForModule {

    /**
     * The user may be null; it is only passed on to the analytics removal at the end, after all
     * local data is gone.
     */
    override fun handleAppSignOut(context: Context, user: ZOHOUser?) {
        MobileUtil.checkAndIncrementCountForAccessingAppInNight(context, true)
        MobileUtil.checkAndNotifyMultiWindowModePref(context, true)
        AppShortcutsUtil.removeAllShortcuts(context)
        MobileUtil.deleteAccessedComponents(context)
        OfflineSyncingUtil.removeSyncTaskInWorkManager(context)

        MobileUtil.logOut()
        // apply() updates the in-memory preferences at once and writes to disk later, so reads
        // made right after see the cleared values.
        context.getSharedPreferences("Translation", Context.MODE_PRIVATE).edit().clear().apply()
        SharedPreferencesUtil.getSharedPreferencesObj("FileDownloadService").edit().clear().apply()
        try {
            // Remove the cached profile pictures of the signed-out user
            val directory = File(context.getExternalFilesDir(null), ZCBaseUtil.getUserProfilePicFileLocation(context))
            // getExternalFilesDir can return null, and File(null, path) then uses the path alone.
            // listFiles() returns null for a non-directory or on an I/O error, so it is checked.
            // Only direct children are deleted, and a failed delete() is ignored.
            if (directory.isDirectory && directory.listFiles() != null) {
                for (child in directory.listFiles()) {
                    child.delete()
                }
            }
        } catch (e: Exception) {
            // The catch keeps a failure in deleting files from skipping the analytics removal that
            // follows.
            e.printStackTrace()
        }
        CreatorJAnalyticsUtil.removeUserInstanceFromAnalytics(user)
    }

    override fun afterAllModulesCleared(context: Context) {
        // changeLang needs an Activity, so a non-Activity context keeps its current language.
        if (context is Activity) {
            MobileUtil.changeLang(ZOHOCreator.getDeviceLocale().getLanguage(), context as Activity)
        }
        // Only the app's own OAuthHelperImplementation has its cache cleared; any other helper is
        // left alone.
        if (ZOHOCreator.getZCOAuthHelper() is OAuthHelperImplementation) {
            val helperImplementation = ZOHOCreator.getZCOAuthHelper() as OAuthHelperImplementation
            helperImplementation.clearCache()
        }
        ZOHOCreator.recordsDBHelper = RecordsDBHelper(context)
        if (CreatorJAnalyticsUtil.isJAnalyticsExists()) {
            CreatorJAnalyticsUtil.sendUsageStats(ZCreatorApplication.delegate, true)
            CreatorJAnalyticsUtil.enableCrashReporting(true)
        }
    }

    /**
     * Does nothing unless the app is a customer portal app. If both domain flags are set, the EU
     * flag wins. If neither is set, the default accounts domain is left unchanged.
     */
    fun clearPortalSharedPref(context: Context) {
        if (!ZCBaseUtil.isCustomerPortalApp(context)) return
        val sharedPreferences = context.getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE)
        val isEudomain = sharedPreferences.getBoolean("ISEUDOMAIN", false)
        val isCndomain = sharedPreferences.getBoolean("ISCNDOMAIN", false)
        if (isEudomain) {
            ZOHOCreator.setDefaultAccountsDomain("accounts.zoho.eu")
        } else if (isCndomain) {
            ZOHOCreator.setDefaultAccountsDomain("accounts.zoho.com.cn")
        }
        // String fields become empty and PORTALID becomes 0 rather than being removed, while the
        // login-success and domain flags are removed outright.
        val accessTokenEditor = sharedPreferences.edit()
        accessTokenEditor.putBoolean("ISCUSTOMERPORTAL", false)
        accessTokenEditor.putString("PORTALSHAREDBY", "")
        accessTokenEditor.putString("PORTALURL", "")
        accessTokenEditor.putString("PORTALAPPLINKNAME", "")
        accessTokenEditor.putLong("PORTALID", 0)
        accessTokenEditor.putBoolean("PORTALSELFSIGNUP", false)
        accessTokenEditor.putBoolean("AUTHGEN", false)
        accessTokenEditor.putString("PORTALAPPLICATIONID", "")
        accessTokenEditor.putString("PORTALSUBDOMAIN", "")
        accessTokenEditor.remove("IS_LOGIN_SUCCESS_IN_PORTAL")
        accessTokenEditor.remove("ISEUDOMAIN")
        accessTokenEditor.remove("ISCNDOMAIN")
        accessTokenEditor.apply()
    }
}
