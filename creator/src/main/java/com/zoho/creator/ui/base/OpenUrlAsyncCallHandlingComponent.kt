/*
 * Decides which component an open-URL request should display, trying several sources in a fixed
 * order. First it matches the link name in a freshly fetched section list, then asks the server
 * for that component's details, then treats the link name as a section. Last, for section URLs
 * with no link name, it takes the first component of the first section.
 */
package com.zoho.creator.ui.base

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZOHOCreator
import kotlin.jvm.internal.Ref

// Resolves the component to open; a freshly loaded section list is handed back through otherAppSectionListRef.
suspend fun openUrlAsyncCallHandlingComponent(
    isOtherAppOpenUrl: Boolean, zcApp: ZCApplication,
    openUrlInfo: OpenUrlAsyncCallHandling, otherAppSectionListRef: Ref.ObjectRef<List<ZCSection>?>): ZCComponent?{
    var otherAppSectionList = ZOHOCreator.getCurrentSectionList()
    // A refetch happens when nothing is cached or the URL points to another app.
    if(otherAppSectionList == null || isOtherAppOpenUrl){
        val isNetworkAvail =
            ZCBaseUtil.isNetworkAvailable(openUrlInfo.activity)
        val fetchedSectionList = ZOHOCreator.getSectionList(zcApp, isNetworkAvail)
        otherAppSectionList = fetchedSectionList
        // The fetched list is published to the caller even when no component matches below.
        otherAppSectionListRef.element = fetchedSectionList
        if(openUrlInfo.openUrlInfo.componentLinkName != null){
            val matchedComponent = ZCBaseUtilKt.getComponentMatchingLinkName(
                fetchedSectionList, openUrlInfo.openUrlInfo.componentLinkName!!, true
            )
            if(matchedComponent?.component != null){
                return matchedComponent.component
            }
        }
    }
    // Reached with no match so far, including when a cached same-app section list was used.
    if(openUrlInfo.openUrlInfo.componentLinkName != null){
        val componentList =
            ZOHOCreator.getComponentDetails(
                zcApp, mutableListOf(openUrlInfo.openUrlInfo.componentLinkName!!)
            )
        if(componentList.isNotEmpty()){

            val applicationSection =
                ZCBaseUtilKt.getSectionForAddingHiddenComponentInV2(zcApp, otherAppSectionList)
            (applicationSection.hiddenComponents as MutableList<ZCComponent>).addAll(componentList)
            return componentList[0]
        }else{
            // With no component details returned, the link name is tried as a section link name.
            val appSection = ZCBaseUtilKt.findSectionUsingLinkName(
                otherAppSectionList,
                openUrlInfo.openUrlInfo.componentLinkName!!
            )
            if(appSection != null){
                return appSection.componentsWithSameInstance.getOrNull(0)
            }
        }
    }
    if (openUrlInfo.openUrlInfo.isSectionUrl) {
        val linkName: String? = openUrlInfo.openUrlInfo.componentLinkName
        // A section URL without a link name opens the first section's first component; an empty
        // list yields null.
        if (linkName == null || linkName.isEmpty()) {
            if (otherAppSectionList != null && otherAppSectionList.isNotEmpty()) {
                return otherAppSectionList.get(0).componentsWithSameInstance.getOrNull(0)
            }
        }
    }
    return null
}
