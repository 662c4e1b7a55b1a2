package com.zoho.creator.ui.base

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent

/** Told when the offline service finishes or cancels storing a component. */
interface OfflineServiceClientCallback {
    fun onJobFinished(zcApp: ZCApplication, zcComp: ZCComponent, e: Exception?) {}

    fun onJobCancelled(zcApp: ZCApplication, zcComp: ZCComponent) {}

    /** The service has read its pending jobs from the database. */
    fun onInitializedFromDB() {}
}
