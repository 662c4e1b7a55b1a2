package com.zoho.creator.framework.repository

import com.zoho.creator.framework.repository.datasource.local.UserLocalDataSource
import com.zoho.creator.framework.repository.datasource.remote.UserRemoteDataSource
import com.zoho.creator.framework.user.ZOHOUser

/** The signed-in user's details and workspace ids, from the server or the last fetch. */
class UserRepository(
    private val remoteDataSource: UserRemoteDataSource,
    private val localDataSource: UserLocalDataSource
) {
    internal var defaultWorkSpaceId: String? = null
    internal var myWorkSpaceId: String? = null

    fun setDefaultWorkSpaceId(workSpaceId: String?) {
        defaultWorkSpaceId = workSpaceId
    }

    /** The cached user unless forceFetch; a failed fetch falls back to the cache when offline. */
    suspend fun getZohoUser(forceFetch: Boolean): ZOHOUser? {
        val cached = localDataSource.getZohoUser()
        if (!forceFetch && cached != null) {
            return cached
        }
        val networkResponse = remoteDataSource.getZohoUser()
        if (networkResponse.isFailure) {
            if (networkResponse.exception.isNetworkUnAvailableException && cached != null) {
                return cached
            }
            throw networkResponse.exception
        }
        localDataSource.saveZohoUser(networkResponse.value)
        return networkResponse.value
    }
}
