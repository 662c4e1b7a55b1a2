/*
 * Handles the end of sign-out as a SignOutUtil callback. doInBack signs out synchronously and
 * clears the locale, portal and dashboard-filter preferences. onPostExecute runs doLogoutSuccess,
 * which resets cached OAuth, stage-environment and portal settings and re-enables analytics. It
 * also switches an automation OAuth provider back to the default one, then notifies the rating
 * helper and the optional logout listener.
 */
package com.zoho.creator.a

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import androidx.appcompat.app.AlertDialog
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.SignOutUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt.signOutSync


class MobileUtilNewSignOutCallback(
    private val activity: Activity,
    private val logoutListener: CreatorOAuthProvider.OAuthLogoutListener?
) : SignOutUtil.Callback {

    override fun onPostExecute(mProgDialog: AlertDialog?) {
        // When OAuth is enabled and the provider still reports a signed-in user, the dialog is not
        // dismissed here; both branches end in the same success path.
        if (ZOHOCreator.oAuthImplementationEnabled && CreatorOAuthUtil.getOAuthProvider().isUserSignedIn(activity)) {
            doLogoutSuccess()
        } else {
            mProgDialog?.dismiss()
            doLogoutSuccess()
        }
    }

    private fun doLogoutSuccess() {
        val zcApp = ZOHOCreator
        // Only an OAuthHelperImplementation has its cache cleared.
        if (zcApp.zCOAuthHelper is OAuthHelperImplementation) {
            (zcApp.zCOAuthHelper as OAuthHelperImplementation).clearCache()
        }
        SharedPreferencesUtil.getSharedPreferencesObj("PlatformApp_StageEnvDetails").edit().clear().apply()
        zcApp.setCustomSocketFactoryIfRequired(true)

        ZCAppConfiguration.resetStageEnvironmentConfiguration(activity)
        ApplicationModuleSignOutCallbackImpl.clearPortalSharedPref(activity)

        // Usage stats and crash reporting are turned back on only when JAnalytics is present.
        if (CreatorJAnalyticsUtil.isJAnalyticsExists()) {
            CreatorJAnalyticsUtil.sendUsageStats(ZCreatorApplication.delegate, true)
            CreatorJAnalyticsUtil.enableCrashReporting(true)
        }

        if (CreatorOAuthUtil.getOAuthProvider() is AutomationOAuthProvider) {
            CreatorOAuthUtil.setDefaultOAuthProvider(1)
        }

        var inAppRatingHelper = MobileUtilNew.inAppRatingHelper
        // Safe calls skip the notifications when no helper or listener is set.
        inAppRatingHelper?.onSignOutSuccess()
        logoutListener?.onLogoutSuccess()
    }

    override suspend fun doInBack() {
        signOutSync(activity)

        val currentLocale = Resources.getSystem().configuration.locale.toString()
        // A locale such as "zh_CN" keeps the ISBAIHUI flag; "en_US" removes it.
        if (!currentLocale.startsWith("zh")) { // No I18N
            activity.getSharedPreferences("BAIHUI", Context.MODE_PRIVATE).edit().remove("ISBAIHUI").apply()
        }
        activity.getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE).edit().remove("AUTHGEN").apply()
        activity.getSharedPreferences("FilterForZCApplicationsInDashBoard", Context.MODE_PRIVATE).edit().clear().apply()
    }
}
