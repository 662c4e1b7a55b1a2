package com.zoho.creator.a

import com.zoho.creator.framework.utils.ZOHOCreator

object CreatorDashBoardAccessUtil {

    /** Fetches the user's workspaces and the current workspace's applications, so the cache the dashboard reloads from is fresh. */
    suspend fun refreshAppsAndReloadInitialContentsInBackground() {
        val user = ZOHOCreator.getZohoUser(false) ?: return
        ZOHOCreator.getWorkSpaceList(user, false)
        ZOHOCreator.getApplicationList(CreatorDashboardFragment.fragmentInstance?.viewModel?.getCurrentWorkSpace(), false)
    }
}
