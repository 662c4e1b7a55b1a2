/*
 * Backs the reported-content list: a paged flow of reported items of the current `type`, and the
 * moderator's accept and delete requests. The adapter is owned here, so it outlives the fragment's
 * view. After each accept or delete response it is refreshed, which reloads the list from the
 * first page. The class also serves as the callback for the detail sheet.
 */
package com.zoho.zohopulse.main.reportmoderation.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.main.reportAction.OnReportActionClickCallBack
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.volley.GeneralResultParser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The reported entities of one type (paged), and the moderator's accept/delete on one. */
class ReportEntityViewModel : ViewModel(), OnReportActionClickCallBack {
    /**
     * Read each time the pager builds a paging source, so after a change a refresh of the adapter
     * loads the new type.
     */
    var type: String = "ALL"
    val adapter = ReportEntityRecyclerViewAdapter(this)
    /**
     * Built on first access and cached in `viewModelScope`; a view that is recreated re-collects
     * the cached pages instead of reloading.
     */
    val entities by lazy { Pager(PagingConfig(pageSize = 10)) { ReportEntityPagingSource(type) }.flow.cachedIn(viewModelScope) }
    private val api get() = APIClient.getRetrofit().create(ApiInterface::class.java)

    override fun onAcceptClicked(id: String) = act(api.acceptReport(AppController.getInstance().currentScopeId, id))

    override fun onDeleteClicked(id: String) = act(api.deleteReportedEntity(AppController.getInstance().currentScopeId, id))

    /**
     * Any response, including an HTTP error or a "failure" body, refreshes the list. A network
     * failure is only logged and leaves the list as it was.
     */
    private fun act(call: Call<GeneralResultParser>) {
        call.enqueue(object : Callback<GeneralResultParser> {
            override fun onResponse(call: Call<GeneralResultParser>, response: Response<GeneralResultParser>) = adapter.refresh()
            override fun onFailure(call: Call<GeneralResultParser>, t: Throwable) = PrintStackTrack.printStackTrack(t)
        })
    }
}
