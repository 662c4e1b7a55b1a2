/*
 * Groups the local data sources for the user, the application list and workspaces, so a caller can
 * reach all three through one object.
 */
package com.zoho.creator.framework.repository.datasource.local.implhelper

import com.zoho.creator.framework.repository.datasource.local.UserLocalDataSource
import com.zoho.creator.framework.repository.datasource.local.WorkSpaceLocalDataSource
import com.zoho.creator.framework.repository.datasource.local.ZCAppListLocalDataSource

interface LocalDataSourceHelper {

    val userLocalDataSource: UserLocalDataSource

    val zcAppLocalDataSource: ZCAppListLocalDataSource

    val workSpaceLocalDataSource: WorkSpaceLocalDataSource
}
