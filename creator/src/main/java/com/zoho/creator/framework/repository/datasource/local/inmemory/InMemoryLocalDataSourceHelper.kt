/*
 * Keeps the user, the application lists and the workspace data only in this helper's memory, so
 * nothing outlives it. Application lists are copied when saved and again when read, so adding or
 * removing items in a list a caller holds leaves the cache unchanged.
 */
package com.zoho.creator.framework.repository.datasource.local.inmemory

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.repository.UserRepository
import com.zoho.creator.framework.repository.datasource.local.UserLocalDataSource
import com.zoho.creator.framework.repository.datasource.local.WorkSpaceLocalDataSource
import com.zoho.creator.framework.repository.datasource.local.ZCAppListLocalDataSource
import com.zoho.creator.framework.repository.datasource.local.implhelper.LocalDataSourceHelper
import com.zoho.creator.framework.user.ZOHOUser

/** The local data sources kept in memory for the life of the process. */
class InMemoryLocalDataSourceHelper(userRepositoryProvider: () -> UserRepository) : LocalDataSourceHelper {

    override val userLocalDataSource: UserLocalDataSource = object : UserLocalDataSource {
        // One slot: each save replaces the previous user.
        private var user: ZOHOUser? = null

        override fun getZohoUser(): ZOHOUser? = user

        override fun saveZohoUser(user: ZOHOUser) {
            this.user = user
        }
    }

    override val zcAppLocalDataSource: ZCAppListLocalDataSource = object : ZCAppListLocalDataSource {
        // A null key holds the list of all workspaces, which is the key the repository uses for a
        // null workspace.
        private val appLists = HashMap<String?, List<ZCApplication>>()

        override fun getAppList(workSpaceId: String?): MutableList<ZCApplication>? = appLists[workSpaceId]?.toMutableList()

        override fun saveAppList(workSpaceId: String?, appList: List<ZCApplication>) {
            appLists[workSpaceId] = ArrayList(appList)
        }
    }

    /**
     * The provider is called only on first access, not when the helper is built.
     */
    override val workSpaceLocalDataSource: WorkSpaceLocalDataSource by lazy {
        WorkSpaceInMemoryLocalDataSourceImpl(userRepositoryProvider())
    }
}
