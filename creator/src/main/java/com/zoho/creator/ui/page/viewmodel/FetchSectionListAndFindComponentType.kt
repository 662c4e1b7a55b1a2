/*
 * Fills in the component type of each embedded component that belongs to one application. The
 * app's section list is read from sectionsCache, or fetched and stored under an owner/app key, and
 * each component is looked up in it by link name. Under the V2 API, components not found there are
 * gathered and resolved in a single component details request. Those results are also added to
 * componentDetailsCache.
 */
package com.zoho.creator.ui.page.viewmodel

import android.util.Log
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.page.model.EmbedComponentInfo
import java.util.ArrayList

internal suspend fun HTMLPageViewModel.fetchSectionListAndFindComponentType(
    appOwnerName: String,
    applinkName: String,
    embedComponents: List<EmbedComponentInfo>,
) {
    val zcApplication = ZCApplication(appOwnerName, applinkName, applinkName, true, null)
    val sections = run {
        val cacheKey = "$appOwnerName/$applinkName"
        val result = try {
            // A failed fetch stores nothing in the cache, so a later call for the same app sends
            // the request again.
            sectionsCache[cacheKey] ?: run {
                val sections = ZOHOCreator.getSectionList(zcApplication, true)
                sectionsCache.put(cacheKey, sections)
                sections
            }
        } catch (e: ZCException) {
            e.printStackTrace()
            null
        }
        result
    }
    // The list is created only when the first unmatched component needs it, so it stays null when
    // every component is matched.
    var embedComponentsToFetch: ArrayList<EmbedComponentInfo>? = null
    for (embedComponent in embedComponents) {
        val matchedComponent = getComponentFromSections(sections, embedComponent.componentLinkName)
        if (matchedComponent != null) {
            embedComponent.componentType = matchedComponent.type
        } else if (ZOHOCreator.isV2API()) {
            // Components not found in the sections are resolved through the component details API
            if (embedComponentsToFetch == null) {
                embedComponentsToFetch = ArrayList()
            }
            embedComponentsToFetch.add(embedComponent)
        }
    }
    if (embedComponentsToFetch != null && embedComponentsToFetch.isNotEmpty() && ZOHOCreator.isV2API()) {
        val componentLinkNames = ArrayList<String>(embedComponentsToFetch.size)
        for (embedComponent in embedComponentsToFetch) {
            componentLinkNames.add(embedComponent.componentLinkName)
        }
        try {
            val componentDetails = ZOHOCreator.getComponentDetails(zcApplication, componentLinkNames)
            componentDetailsCache.addAll(componentDetails)
            for (embedComponent in embedComponentsToFetch) {
                for (zcComponent in componentDetails) {
                    // Every detail with a matching link name is checked, so when several match,
                    // the last one with a non-null type wins.
                    if (zcComponent.componentLinkName == embedComponent.componentLinkName && zcComponent.type != null) {
                        embedComponent.componentType = zcComponent.type
                    }
                }
            }
        } catch (e: ZCException) {
            // Components that could not be resolved keep the types they had before.
            Log.e("Page", "ComponentDetails api failed..")
        }
    }
}
