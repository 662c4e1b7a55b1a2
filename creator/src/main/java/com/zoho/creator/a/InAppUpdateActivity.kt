package com.zoho.creator.a

import com.zoho.creator.ui.base.ZCBaseActivity

/**
 * Both alert methods are empty, so calling them shows nothing.
 */
abstract class InAppUpdateActivity : ZCBaseActivity() {

    // In app update is not available in this build.
    fun checkAndShowAppUpdateAlert() {
    }

    // In app update is not available in this build.
    fun showPendingAppUpdateAlert() {
    }

}
