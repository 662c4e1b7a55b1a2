package com.zoho.creator.framework.repository.datasource.remote

import com.zoho.creator.framework.model.AppListInfo
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.utils.NetworkResponse

interface ZCAppListRemoteDataSource {
    /** The applications of a workspace, or of every workspace of the user when it is null. */
    suspend fun getAppListInfo(workSpace: ZCWorkSpace?): NetworkResponse<AppListInfo>
}
