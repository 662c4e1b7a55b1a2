/*
 * Opens the application dashboard screen after marking the app as started and setting the theme to
 * layout type 1, and it decides which ZCApplication becomes current. It also holds static client
 * and callback helpers, which are exposed through getters.
 */
package com.zoho.creator.ui.base

import android.annotation.SuppressLint
import android.app.Activity
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.interfaces.ZCClientHelper

@SuppressLint("StaticFieldLeak")
object ZCUISDKUtil {

    private var zcClientHelper: ZCClientHelper? = null
    private var zcCallbackHelper: ZCCallbackHelper? = null

    private var isCustomThemeColorConfigured = false

    private fun doInitialWorkWhileLoadingScreen() {
        ZOHOCreator.setIsAppMemoryNotCleared(true)
        ZCBaseUtil.setAppStarted(true)
        val theme = ZCTheme
        // After this step layoutType is always 1, whatever its earlier value or isDashBoardTheme
        // was.
        if (theme.layoutType != 1 || theme.isDashBoardTheme) {
            theme.layoutType = 1
        }
    }

    @JvmStatic
    fun openApplicationDashboardScreen(activity: Activity,
                                       zcApplication: ZCApplication?) {
        doInitialWorkWhileLoadingScreen()

        val alreadySetConfiguredApp = ZOHOCreator.getConfiguredApplication()

        // An already configured app takes precedence whenever it differs from the argument. For
        // example, a configured owner/link a/x with argument a/y stores a/x. With no configured
        // app, the argument is stored.
        val applicationForInstanceNeedToBeStored =
            if (alreadySetConfiguredApp != null &&
                    (zcApplication == null
                            || alreadySetConfiguredApp.getAppOwner() != zcApplication.getAppOwner()
                            || alreadySetConfiguredApp.getAppLinkName() != zcApplication.getAppLinkName()))
                alreadySetConfiguredApp
            else zcApplication

        //setting custom theme configuration.
        if (isCustomThemeColorConfigured) {
            // Here and below, !! throws NullPointerException if no app is configured and
            // zcApplication is null.
            applicationForInstanceNeedToBeStored!!.setThemeColor(1000)
            applicationForInstanceNeedToBeStored.setActualThemeColor(1000)
            applicationForInstanceNeedToBeStored.setThemeColorFromResponse(1000)
        }

        ZOHOCreator.setCurrentApplication(applicationForInstanceNeedToBeStored)
        val intent = ZCBaseUtilKt.getIntentForApplicationDashboard(activity, applicationForInstanceNeedToBeStored!!)

        activity.startActivity(intent)
    }

    @JvmStatic
    fun getClientHelper(): ZCClientHelper? {
        return zcClientHelper;
    }

    @JvmStatic
    fun getZCCallbackHelper(): ZCCallbackHelper? {
        return zcCallbackHelper;
    }
}
