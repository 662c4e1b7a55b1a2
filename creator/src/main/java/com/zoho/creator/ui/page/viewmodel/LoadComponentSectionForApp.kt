/*
 * Loads section data for a group of components, using the owner and app of the first entry for the
 * whole group.
 */
package com.zoho.creator.ui.page.viewmodel

import com.zoho.creator.ui.page.model.EmbedComponentInfo
import java.util.ArrayList

internal suspend fun HTMLPageViewModel.loadComponentSectionForApp(components: ArrayList<EmbedComponentInfo>) {
    // An empty list throws here.
    val firstComp = components[0]
    fetchSectionListAndFindComponentType(firstComp.appOwnerName, firstComp.appLinkName, components)
}
