/*
 * Holds state for one reported item's detail sheet. The content and author live in LiveData that
 * the sheet observes, and the reporters come from a paging flow that is built on each request. The
 * paging source receives this view model, so it can reach the same LiveData.
 */
package com.zoho.zohopulse.main.reportAction.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import com.zoho.zohopulse.main.model.tasks.UserDetailsMainModel
import com.zoho.zohopulse.main.reportmoderation.model.ReportEntityModel

/** One reported post, comment or user: the thing itself, its author, and who reported it (paged). */
class ReportedEntityViewModel : ViewModel() {
    /**
     * Starts as true until something sets it false.
     */
    private val loading = MutableLiveData(true)
    val reportedPostDetailModel = MutableLiveData<ReportEntityModel>()
    val reportedPostUserDetailModel = MutableLiveData<UserDetailsMainModel>()

    /**
     * Returns the mutable LiveData itself, so callers can change the loading state as well as
     * observe it.
     */
    fun isLoading(): MutableLiveData<Boolean> = loading

    /**
     * Each call builds a new `Pager` with 10 items per page. `cachedIn` keeps that flow's pages
     * for as long as the view model lives, but two calls give two independent flows.
     */
    fun reporters(type: String, id: String) =
        Pager(PagingConfig(pageSize = 10)) { ReportedUserPagingSource(type, id, this) }.flow.cachedIn(viewModelScope)
}
