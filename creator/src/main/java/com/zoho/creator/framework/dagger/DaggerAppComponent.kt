/*
 * Builds the repositories behind AppComponent by hand. Each repository pairs a network data source
 * with an in-memory local one, and all the local sources come from one shared helper.
 */
package com.zoho.creator.framework.dagger

import com.zoho.creator.framework.repository.UserRepository
import com.zoho.creator.framework.repository.WorkSpaceRepository
import com.zoho.creator.framework.repository.ZCAppListRepository
import com.zoho.creator.framework.repository.datasource.local.inmemory.InMemoryLocalDataSourceHelper
import com.zoho.creator.framework.repository.datasource.remote.impl.UserRemoteDataSourceImpl
import com.zoho.creator.framework.repository.datasource.remote.impl.WorkSpaceRemoteDataSourceImpl
import com.zoho.creator.framework.repository.datasource.remote.impl.ZCAppListRemoteDataSourceImpl

/** The AppComponent wired by hand: remote data sources over the network, local ones in memory. */
class DaggerAppComponent private constructor() : AppComponent {

    /**
     * The lambda lets the helper reach the user repository later. The users property is set up
     * only after this line runs, so the helper may read it only once construction has ended.
     */
    private val localDataSources = InMemoryLocalDataSourceHelper { users }

    /**
     * Each repository is built on first request and then reused. The default locking of lazy keeps
     * it to one instance across threads.
     */
    private val users: UserRepository by lazy {
        UserRepository(UserRemoteDataSourceImpl(), localDataSources.userLocalDataSource)
    }

    private val workSpaces: WorkSpaceRepository by lazy {
        WorkSpaceRepository(WorkSpaceRemoteDataSourceImpl(), localDataSources.workSpaceLocalDataSource)
    }

    private val appLists: ZCAppListRepository by lazy {
        ZCAppListRepository(ZCAppListRemoteDataSourceImpl(), localDataSources.zcAppLocalDataSource)
    }

    override fun getUserRepository(): UserRepository = users

    override fun getWorkSpaceRepository(): WorkSpaceRepository = workSpaces

    override fun getZCAppRepository(): ZCAppListRepository = appLists

    companion object {
        /**
         * Lets Java callers write DaggerAppComponent.create(). Each call builds a new component
         * with its own set of repositories.
         */
        @JvmStatic
        fun create(): AppComponent = DaggerAppComponent()
    }
}
