package com.zoho.creator.framework.repository

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.repository.datasource.local.ZCAppListLocalDataSource
import com.zoho.creator.framework.repository.datasource.remote.ZCAppListRemoteDataSource

/** Application lists per workspace, from the server or the last fetch. */
class ZCAppListRepository(
    private val remoteDataSource: ZCAppListRemoteDataSource,
    private val localDataSource: ZCAppListLocalDataSource
) {
    /** A failed fetch falls back to the cached list when the network is unavailable. */
    suspend fun getApplicationList(workSpace: ZCWorkSpace?, fromCache: Boolean): MutableList<ZCApplication>? {
        val key = workSpace?.workSpaceId
        val cached = localDataSource.getAppList(key)
        if (fromCache && cached != null) {
            return cached
        }
        val networkResponse = remoteDataSource.getAppListInfo(workSpace)
        if (networkResponse.isFailure) {
            if (networkResponse.exception.isNetworkUnAvailableException && cached != null) {
                return cached
            }
            throw networkResponse.exception
        }
        val appList = networkResponse.value.appList
        localDataSource.saveAppList(key, appList)
        return appList.toMutableList()
    }

    /** Whether a workspace's (null: all workspaces') application list was fetched before. */
    fun isAppListCacheAvailable(workSpaceId: String?): Boolean = localDataSource.getAppList(workSpaceId) != null
}

