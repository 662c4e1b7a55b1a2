package com.zoho.creator.framework.repository.datasource.local

import com.zoho.creator.framework.model.ZCApplication

interface ZCAppListLocalDataSource {
    /** The cached applications of a workspace id (null: all workspaces), or null when none are cached. */
    fun getAppList(workSpaceId: String?): MutableList<ZCApplication>?

    fun saveAppList(workSpaceId: String?, appList: List<ZCApplication>)
}
