package com.zoho.creator.a

import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.ui.form.ZCFormEventListener
import com.zoho.creator.ui.page.ZCPageDelegate.PageEventListener as ZCPageEventListener
import com.zoho.creator.ui.report.base.ZCReportEventListener

/**
 * Interface for In App Rating functionalities.
 *
 */
interface InAppRatingHelper: ZCFormEventListener, ZCReportEventListener, ZCPageEventListener {

    /**
     * The following method will be used to check if the In App Rating Dialog can be shown or not.
     * If it can be shown, then the In App Rating Dialog will be shown.
     *
     */
    fun checkAndShowRatingDialog(appCompatActivity: AppCompatActivity)
    /**
     * Called from the sign-out callback after local sign-out cleanup and before the logout
     * listener is notified.
     */
    fun onSignOutSuccess()
}
