/*
 * Local store that WorkSpaceRepository reads workspace data from. isWorkSpaceListAvailableInCache
 * tells the repository whether getWorkSpaceInfo can be read, and saveWorkSpaceInfo takes the whole
 * network response.
 */
package com.zoho.creator.framework.repository.datasource.local

import com.zoho.creator.framework.model.WorkSpaceInfo
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.utils.NetworkResponse

interface WorkSpaceLocalDataSource {

    fun getDefaultWorkSpace(): ZCWorkSpace?

    fun getWorkSpaceId(workspaceName: String): String?

    fun getWorkSpaceInfo(): WorkSpaceInfo?

    fun getWorkSpaceUsingName(workspaceName: String): ZCWorkSpace?

    val isWorkSpaceListAvailableInCache: Boolean

    fun saveWorkSpaceInfo(networkResponse: NetworkResponse<WorkSpaceInfo>)
}
