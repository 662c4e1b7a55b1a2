package com.zoho.creator.ui.base

/** The app's analytics, as the UI modules reach it. */
interface CommonInterfaceForJAnalyticsUtil {
    /** Asks the user whether usage may be tracked. */
    interface AnalyticsUserConsentDialog {
        fun OnDismiss()
    }
}
