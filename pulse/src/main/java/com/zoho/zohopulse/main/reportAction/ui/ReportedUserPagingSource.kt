/*
 * Loads the users who reported one entity page by page for the Paging library, and on each
 * successful page also pushes the entity and its user details into the shared view model. Page
 * keys are integers starting at 0 and are passed straight to the reportedEntity call together with
 * the current scope id, type and id. Each return path clears the view model's loading flag first.
 * Because getRefreshKey returns null, a refresh always restarts from page 0.
 */
package com.zoho.zohopulse.main.reportAction.ui

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.zoho.zohopulse.apiUtils.APIErrorHandler
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.EmptyListException
import com.zoho.zohopulse.commonUtils.FailureException
import com.zoho.zohopulse.commonUtils.NetworkUtil
import com.zoho.zohopulse.commonUtils.NoConnectivityException
import com.zoho.zohopulse.commonUtils.UtilityFunctions
import com.zoho.zohopulse.commonUtils.constants.StringConstants
import com.zoho.zohopulse.main.model.tasks.UserDetailsMainModel
import com.zoho.zohopulse.main.reportAction.model.ReportedEntityModel
import com.zoho.zohopulse.main.reportAction.model.ReportedUsers
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController

import java.io.IOException

import org.json.JSONObject

import retrofit2.HttpException

class ReportedUserPagingSource(private val type : String, private val id : String, private val viewModel: ReportedEntityViewModel): PagingSource<Int,
        ReportedUsers>() {
    /**
     * Used when Paging passes no key, which happens on the first load and, since getRefreshKey
     * gives null, on every refresh.
     */
    private var INITIAL_PAGE_INDEX = 0
    private val apiInterface = APIClient.getRetrofit().create(ApiInterface::class.java)

    override fun getRefreshKey(state: PagingState<Int, ReportedUsers>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ReportedUsers> {
        try {
            val pageIndex = params.key ?: INITIAL_PAGE_INDEX
            // Checked before any request, so an offline device gets a NoConnectivityException
            // result without making a network call.
            if (!NetworkUtil.isInternetavailable(AppController.getInstance().applicationContext)) {
                viewModel.isLoading().value = false;
                val noConnectivtyEx = NoConnectivityException()
                return LoadResult.Error(noConnectivtyEx);

            }
            val scopeId = AppController.getInstance().currentScopeId
            val response = apiInterface.reportedEntity(scopeId, id, type, pageIndex);
            // The server can report failure inside a normal response; the model is converted to
            // JSON so the shared error handler can show its message, and the load then ends with a
            // generic FailureException.
            if (response.reportedEntity?.result == "failure") {
                val jsonObject: JSONObject? = UtilityFunctions.convertModelJsonObject(response.reportedEntity)
                APIErrorHandler(AppController.getInstance()).handleErrorAndShowMessage(jsonObject)
                viewModel.isLoading().value = false
                val failureException = FailureException(
                    AppController.getInstance().getString(R.string.something_went_wrong),
                    AppController.getInstance().getString(R.string.something_went_wrong),
                    3
                )
                return LoadResult.Error(failureException);
            } else {
                viewModel.isLoading().value = false;
                if (hasData(response.reportedEntity)) {
                    // For the users type the person shown is built from the reported entity's own
                    // name and zuid, while for other types the entity's userDetails is used
                    // directly.
                    if (type == StringConstants.ReportEntityType.USERS.entityName) {
                        viewModel.reportedPostDetailModel.value = response.reportedEntity.reportEntity
                        val repoPostmain = response.reportedEntity?.reportEntity
                        val name = repoPostmain?.name
                        val id = repoPostmain?.zuid
                        val userDetailsMainModel = UserDetailsMainModel()
                        userDetailsMainModel.name = name
                        userDetailsMainModel.id = id
                        viewModel.reportedPostUserDetailModel.value = userDetailsMainModel
                    } else {
                        viewModel.reportedPostDetailModel.value = response.reportedEntity.reportEntity
                        viewModel.reportedPostUserDetailModel.value = response.reportedEntity.reportEntity.userDetails!!
                    }
                    val userList = response.reportedEntity.reportedUsers ?: listOf();
                    // hasData has already ruled out an empty list, so a page here always gets
                    // pageIndex + 1 as its next key, and prevKey is null because loading only
                    // moves forward; for example, page 0 with users yields nextKey 1.
                    val nextKey =
                        if (userList.isNullOrEmpty()) null else pageIndex + 1
                    return LoadResult.Page(userList, null, nextKey);
                } else {

                    // No users on the first load becomes an empty-state error, while no users on a
                    // later page returns an empty page with no next key, which ends paging; for
                    // example, an empty key 2 stops after pages 0 and 1.
                    if (params.key == null) {
                        val failureException = EmptyListException(
                            AppController.getInstance().getString(R.string.no_reported_user),
                            AppController.getInstance().getString(R.string.no_reported_user_sub),
                            1
                        )
                        return LoadResult.Error(failureException);
                    } else {
                        return LoadResult.Page(arrayListOf(), null, null);
                    }
                }

            }
        } catch (e: IOException) {
            viewModel.isLoading().value = false;
            return LoadResult.Error(e);
        } catch (e: HttpException) {
            viewModel.isLoading().value = false;
            return LoadResult.Error(e);
        }
    }

    /**
     * Returns false for a null model, a null list or an empty list, so each of these counts as no
     * users.
     */
    private fun hasData(data : ReportedEntityModel?): Boolean {
        return !(data == null || data.reportedUsers == null || data.reportedUsers.size == 0);
    }
}
