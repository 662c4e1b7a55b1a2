/*
 * Keeps the workspace list in memory, keyed by workspace id, and answers lookups from that cache.
 * saveWorkSpaceInfo builds the map from a network response and stores the default and personal
 * workspace ids in the UserRepository. The getters then look those stored ids up in the map. Until
 * a save has run, the map is null and the cache reports itself as unavailable.
 */
package com.zoho.creator.framework.repository.datasource.local.inmemory

import com.zoho.creator.framework.model.WorkSpaceInfo
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.repository.UserRepository
import com.zoho.creator.framework.repository.datasource.local.WorkSpaceLocalDataSource
import com.zoho.creator.framework.utils.NetworkResponse

class WorkSpaceInMemoryLocalDataSourceImpl(private val userRepository: UserRepository) :
    WorkSpaceLocalDataSource {

    /**
     * Null means nothing has been saved yet. LinkedHashMap keeps the response's order, which the
     * returned list and the name lookups follow.
     */
    private var workSpaceMap: LinkedHashMap<String, ZCWorkSpace>? = null
    override val isWorkSpaceListAvailableInCache: Boolean
        get() = workSpaceMap != null

    override fun getWorkSpaceInfo(): WorkSpaceInfo? {
        return if (isWorkSpaceListAvailableInCache) {
            val myWorkSpace = getMyWorkSpace()
            val defaultWorkSpace = getDefaultWorkSpace()
            val workspaceList = workSpaceMap!!.values.toMutableList()
            WorkSpaceInfo(myWorkSpace, defaultWorkSpace, workspaceList)
        } else {
            null
        }
    }

    override fun getDefaultWorkSpace(): ZCWorkSpace? {
        val defaultWorkSpaceId = userRepository.defaultWorkSpaceId
        return workSpaceMap?.get(defaultWorkSpaceId)
    }

    fun getMyWorkSpace(): ZCWorkSpace? {
        val myWorkSpaceId = userRepository.myWorkSpaceId
        return workSpaceMap?.get(myWorkSpaceId)
    }

    override fun getWorkSpaceUsingName(workspaceName: String): ZCWorkSpace? {
        // Returns the first match in saved order, so with duplicate names the earlier workspace
        // wins.
        return workSpaceMap?.values?.firstOrNull { it.name == workspaceName }
    }

    override fun getWorkSpaceId(workSpaceName: String): String? {
        // Precondition: a save must already have run, because the map is dereferenced with !!.
        for ((_, workSpace) in workSpaceMap!!) {
            if (workSpace.name == workSpaceName) {
                return workSpace.workSpaceId
            }
        }
        return null
    }

    override fun saveWorkSpaceInfo(workSpaceNetworkRes: NetworkResponse<WorkSpaceInfo>) {
        val workSpaceInfo = workSpaceNetworkRes.value
        val workspaceMap = LinkedHashMap<String, ZCWorkSpace>()
        for (index in workSpaceInfo.workSpaceList.indices) {
            val workSpace = workSpaceInfo.workSpaceList[index]
            // A repeated id replaces the earlier workspace but keeps the slot where that id was
            // first inserted.
            workspaceMap[workSpace.workSpaceId] = workSpace
        }
        val defaultWorkSpace = workSpaceInfo.defaultWorkSpace
        // Ids are written only when present, so a response without a default keeps the id stored
        // by an earlier save.
        if (defaultWorkSpace != null) {
            userRepository.defaultWorkSpaceId = defaultWorkSpace.workSpaceId
        }
        val myWorkSpace = workSpaceInfo.myWorkSpace
        if (myWorkSpace != null) {
            userRepository.myWorkSpaceId = myWorkSpace.workSpaceId
        }
        // The new map is assigned only after it is fully built, and it replaces the previous cache
        // instead of merging with it.
        this.workSpaceMap = workspaceMap
    }
}
