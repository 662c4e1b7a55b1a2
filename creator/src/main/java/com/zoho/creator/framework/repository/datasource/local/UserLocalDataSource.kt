/*
 * Contract for keeping and reading back the signed-in user locally.
 */
package com.zoho.creator.framework.repository.datasource.local

import com.zoho.creator.framework.user.ZOHOUser

interface UserLocalDataSource {
    fun getZohoUser(): ZOHOUser?

    fun saveZohoUser(user: ZOHOUser)
}
