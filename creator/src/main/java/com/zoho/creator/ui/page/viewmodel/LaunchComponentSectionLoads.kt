/*
 * Starts one child coroutine per application group in the caller's scope, so section lists for
 * different apps load concurrently.
 */
package com.zoho.creator.ui.page.viewmodel

import com.zoho.creator.ui.page.model.EmbedComponentInfo
import java.util.ArrayList
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CoroutineScope.launchComponentSectionLoads(
    viewModel: HTMLPageViewModel, componentSectionMap: HashMap<String, ArrayList<EmbedComponentInfo>>
) {
    for (value in componentSectionMap.values) {
        // Empty groups are skipped because the loader reads the group's first entry.
        if (value.isNotEmpty()) {
            this.launch {
                viewModel.loadComponentSectionForApp(value)
            }
        }
    }
}
