package com.zoho.creator.a

import android.content.Context

object OfflineSyncingUtil {

    /** Stops the offline components the sync service still has to store. */
    @JvmStatic
    fun removeSyncTaskInWorkManager(context: Context) {
        OfflineComponentSyncingServiceApplicationBindingHelper.getAllJobs().forEach {
            OfflineComponentSyncingServiceApplicationBindingHelper.stopJob(it.zcApp.appOwner!!, it.zcApp.appLinkName!!, it.zcComponent.componentLinkName)
        }
    }
}
