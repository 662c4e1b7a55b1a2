/*
 * Gives callers workspace data. Single workspaces and the default workspace come only from the
 * local source, while getWorkSpaceInfo chooses between the cache and the network. Network results
 * are saved locally and then read back, so every WorkSpaceInfo returned comes from the local
 * source.
 */
package com.zoho.creator.framework.repository

import com.zoho.creator.framework.model.WorkSpaceInfo
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.repository.datasource.local.WorkSpaceLocalDataSource
import com.zoho.creator.framework.repository.datasource.remote.WorkSpaceRemoteDataSource

class WorkSpaceRepository(
    private val remoteDataSource: WorkSpaceRemoteDataSource,
    private val localDataSource: WorkSpaceLocalDataSource
) {

    fun getDefaultWorkSpace(): ZCWorkSpace? {
        return localDataSource.getDefaultWorkSpace()
    }

    /**
     * Property form of getDefaultWorkSpace; the JvmName keeps its JVM getter from clashing with
     * the function of the same name.
     */
    val defaultWorkSpace: ZCWorkSpace?
        @JvmName("defaultWorkSpaceValue") get() = getDefaultWorkSpace()


    fun getWorkSpaceId(workspaceName: String): String? {
        return localDataSource.getWorkSpaceId(workspaceName)
    }

    fun getWorkSpaceUsingName(workspaceName: String): ZCWorkSpace? {
        return localDataSource.getWorkSpaceUsingName(workspaceName)
    }

    /**
     * Uses the cache only when fromCache is true and a list is cached; otherwise it fetches. A
     * failed fetch falls back to the cache only for a network-unavailable error with a cache
     * present. For example, fromCache=false while offline with a cached list returns the cached
     * info, and any other failure is thrown. The !! calls rely on an available cache meaning
     * getWorkSpaceInfo is non-null.
     */
    suspend fun getWorkSpaceInfo(fromCache: Boolean): WorkSpaceInfo {
        val isCacheAvailable = localDataSource.isWorkSpaceListAvailableInCache
        if (fromCache && isCacheAvailable) {
            return localDataSource.getWorkSpaceInfo()!!
        } else {
            val networkResponse = remoteDataSource.getWorkSpaceInfo()
            if (networkResponse.isFailure()) {
                if (networkResponse.getException().isNetworkUnAvailableException()
                    && isCacheAvailable
                ) {
                    return localDataSource.getWorkSpaceInfo()!!
                }
                throw networkResponse.getException()
            } else {
                localDataSource.saveWorkSpaceInfo(networkResponse)
                return localDataSource.getWorkSpaceInfo()!!
            }
        }
    }

}
