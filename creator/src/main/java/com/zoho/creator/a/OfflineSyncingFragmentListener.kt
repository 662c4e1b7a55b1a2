package com.zoho.creator.a

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent

/** The host of the offline setup screens: it stops a component's download and hears when the service's jobs are known. */
interface OfflineSyncingFragmentListener {
    fun setTitleInToolbar(titleText: String)

    fun stopDownload(zcApplication: ZCApplication, zcComponent: ZCComponent)

    fun onInitializedFromDB()
}
