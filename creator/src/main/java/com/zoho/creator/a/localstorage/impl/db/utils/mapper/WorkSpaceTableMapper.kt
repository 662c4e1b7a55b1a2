/*
 * Converts stored workspace rows into the framework ZCWorkSpace model, and converts ZCWorkSpace
 * into two storage-side shapes: a slim record for the app list and a detail record carrying an app
 * count and update time.
 */
package com.zoho.creator.a.localstorage.impl.db.utils.mapper

import com.zoho.creator.a.localstorage.impl.db.user.entities.WorkSpaceTable
import com.zoho.creator.a.localstorage.impl.db.user.model.AppListWorkSpaceInfo
import com.zoho.creator.a.localstorage.impl.db.user.model.WorkSpaceDetail
import com.zoho.creator.framework.model.ZCWorkSpace

object WorkSpaceTableMapper {

    fun convertWorkSpaceTable(currentWorkSpaceId: String?,workSpaceTable: WorkSpaceTable):ZCWorkSpace{
        // The third argument is true only when the row's id equals currentWorkSpaceId, so the
        // current-workspace flag is decided here rather than stored in the row.
        return ZCWorkSpace(workSpaceTable.id,workSpaceTable.name,currentWorkSpaceId == workSpaceTable.id,workSpaceTable.isInstallApp,workSpaceTable.isC6Workspace)
    }

    fun convertZCWorkSpaceForAppList(workspace: ZCWorkSpace,updatedTime:Long):AppListWorkSpaceInfo{
        return AppListWorkSpaceInfo(workspace.workSpaceId,workspace.name,workspace.haveInstallAppPermission,workspace.isC6WorkSpace)
    }

    fun convertZCWorkSpaceDetail(workspace: ZCWorkSpace,appCount:Int,updatedTime:Long):WorkSpaceDetail{
        // The app count and update time come from the caller, not from the workspace object.
        return WorkSpaceDetail(workspace.workSpaceId, workspace.name,workspace.isC6WorkSpace, appCount,updatedTime)
    }
}
