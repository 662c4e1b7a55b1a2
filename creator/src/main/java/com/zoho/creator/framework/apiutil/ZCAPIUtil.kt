package com.zoho.creator.framework.apiutil

import com.zoho.creator.framework.repository.datasource.remote.impl.UserRemoteDataSourceImpl
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.NetworkResponse

object ZCAPIUtil {
    /** The signed-in user fetched from the server, with the failure when there was one. */
    suspend fun getZohoUser(): NetworkResponse<ZOHOUser> {
        return UserRemoteDataSourceImpl().getZohoUser()
    }
}
