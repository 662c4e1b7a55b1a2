/*
 * A placeholder analytics helper in which every companion method either does nothing, returns
 * false, or throws RuntimeException. The two public setUserInstance entry points both go through
 * one private method, which only dismisses any consent dialog listener it is given and then
 * returns false. The isX query methods all return false, so code that checks them sees analytics,
 * usage stats, crash reporting and anonymous tracking as off. sendUsageStats, enableCrashReporting
 * and trackAnonymously throw RuntimeException whatever state is passed.
 */
package com.zoho.creator.a

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import com.zoho.creator.framework.interfaces.TaskStatusCallback
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.ui.base.CommonInterfaceForJAnalyticsUtil
import org.json.JSONObject

class CreatorJAnalyticsUtil : CommonInterfaceForJAnalyticsUtil {
    companion object {
        fun setUserInstanceOnlyIfAlreadySet(activity: Activity, zohoUser: ZOHOUser?) {
            // Passes a null listener with the only-if-already-set flag, so nothing is dismissed,
            // and the false result is discarded.
            setUserInstance(activity, zohoUser, null, true)
        }

        fun setUserInstanceAndShowConsentDialog(
            activity: Activity,
            zohoUser: ZOHOUser?,
            consentDialog: CommonInterfaceForJAnalyticsUtil.AnalyticsUserConsentDialog?
        ): Boolean {
            // Always false, because the private method returns false unconditionally; no dialog is
            // shown, and only the listener's OnDismiss runs.
            return setUserInstance(activity, zohoUser, consentDialog, false)
        }

        private fun setUserInstance(
            activityContext: Activity, zohoUser: ZOHOUser?,
            dialogListener: CommonInterfaceForJAnalyticsUtil.AnalyticsUserConsentDialog?,
            onlyIfConsentIsAlreadySet: Boolean
        ): Boolean {
            // J-Analytics is not implemented
            dialogListener?.OnDismiss()
            // The listener's OnDismiss has already run at this point, so a caller waiting on it
            // proceeds as though the dialog had been closed; a null listener is simply skipped.
            return false
        }

        fun sendUsageStats(application: Application, state: Boolean) {
            // Throws for both true and false.
            throw RuntimeException("Analytics is not supported")
        }

        fun enableCrashReporting(state: Boolean) {
            throw RuntimeException("Analytics is not supported")
        }

        fun trackAnonymously(state: Boolean) {
            throw RuntimeException("Analytics is not supported")
        }

        fun removeUserInstanceFromAnalytics(zohoUser: ZOHOUser?) {
        }

        fun setNonFatalException(throwable: Throwable) {
        }

        fun setNonFatalException(throwable: Throwable, customProps: JSONObject) {
        }

        @JvmStatic
        fun addEvent(eventID: Int) {
        }

        @JvmStatic
        fun addEvent(eventID: Int, customValues: HashMap<String, String>) {
        }

        fun initZAnalytics(application: Application) {
        }

        fun isTrackingAnonymously(emailAddress: String): Boolean {
            return false
        }

        fun isUsageStatsEnabled(emailAddress: String): Boolean {
            return false
        }

        fun isCrashReportingEnabled(emailAddress: String): Boolean {
            return false
        }

        /**
         * Hard-coded false, matching the stubbed behaviour of the rest of the companion.
         */
        fun isJAnalyticsExists(): Boolean {
            return false
        }

        @JvmStatic
        fun reportError(
            context: Context, feedbackMessage: String, attachErrorLog: Boolean, logsUriList: List<Uri>,
            successCallback: TaskStatusCallback
        ) {
        }

        @JvmStatic
        fun submitFeedback(
            context: Context, feedbackMessage: String, anonymously: Boolean, attachErrorLog: Boolean, logsUriList: List<Uri>,
            successCallback: TaskStatusCallback
        ) {
        }

        fun showLastSessionCrashedDialog(mActivity: Activity) {
        }
    }
}
