/*
 * Records the current component for open-URL handling. When the open-URL app details are valid, it
 * fetches the app's section list and passes it to checkAndAddComponentsIfRequired with the linked
 * component name.
 */
package com.zoho.creator.ui.form.model

import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt

suspend fun FormViewModel.openUrlSectionsTask():Boolean{
    storeCurrentComponentForOpenUrl()
    // A null holder or invalid app details returns true early and leaves zcSections unchanged.
    if (openUrlValueHolder == null || !openUrlValueHolder!!.isAppDetailsValid){
        return true
    }
    val zcApp = openUrlValueHolder!!.openUrlInfo.zcApp
    zcSections = ZOHOCreator.getSectionList(zcApp, ZCBaseUtil.isNetworkAvailable(applicationInstance))
    ZCBaseUtilKt.checkAndAddComponentsIfRequired(
            zcApp,
            zcSections as MutableList<ZCSection>,
            openUrlValueHolder!!.openUrlInfo.componentLinkName)

    return true
}
