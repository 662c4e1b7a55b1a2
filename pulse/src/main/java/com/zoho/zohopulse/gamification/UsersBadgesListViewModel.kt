/*
 * Loads one member's badges over the network and exposes the result and screen events through
 * LiveData fields that a screen observes. getUserBadgesList checks connectivity and the id, then
 * shows progress and enqueues a Retrofit call. Its callback hides progress, then either publishes
 * the body to membersBadgeModel or raises somethingWentWrongError. The adapter is built with this
 * view model, and badge and back clicks come in through onBadgeClicked and onBackButtonClicked.
 */
package com.zoho.zohopulse.gamification

import com.zoho.zohopulse.gamification.badgeHistory.BadgesModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.zoho.zohopulse.apiUtils.APIErrorHandler
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.CommonUtilUI
import com.zoho.zohopulse.commonUtils.NetworkUtil
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.commonUtils.StringUtils
import com.zoho.zohopulse.commonUtils.UtilityFunctions
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UsersBadgesListViewModel : ViewModel() {

    /**
     * Created once per view model, and every request made here goes through it.
     */
    private val apiInterface = APIClient.getRetrofit().create(ApiInterface::class.java)

    val membersBadgeModel = MutableLiveData<MemberBadgesModel>()

    val onBadgeSelectedLiveData = MutableLiveData<BadgesModel>()

    val onBackButtonClicked = MutableLiveData<Boolean>()

    val isProgressShowing = MutableLiveData<Boolean>()

    val isNetworkNotAvailable = MutableLiveData<Boolean>()

    val somethingWentWrongError = MutableLiveData<Boolean>()

    val adapter = MemberBadgeAdapter(this)

    /**
     * An empty memberID returns without touching any LiveData, so neither progress nor an error
     * appears. With no connection it sets isNetworkNotAvailable and shows a toast instead of
     * calling the server.
     */
    fun getUserBadgesList(memberID: String) {
        if (NetworkUtil.isInternetavailable(AppController.getInstance().applicationContext)) {
            if (!StringUtils.isEmpty(memberID)) {
                try {
                    // Set before enqueue so the progress indicator covers the whole request, and
                    // both callbacks clear it.
                    isProgressShowing.value = true
                    // The request is scoped by the app's current scope id as well as the member
                    // id, and results arrive later in the callbacks below.
                    apiInterface.memberBadges(AppController.getInstance().currentScopeId, memberID).enqueue(object : Callback<MemberBadgesModel> {
                        override fun onResponse(call: Call<MemberBadgesModel>, response: Response<MemberBadgesModel>) {
                            try {
                                isProgressShowing.value = false
                                if (response.isSuccessful) {
                                    if (response.body() != null) {
                                        // The server can report a failure inside a successful response
                                        if (response.body()!!.memberBadges?.result != null && (response.body()!!.memberBadges?.result).equals("failure", ignoreCase = false)) {
                                            // The failure body is turned back into JSON for the
                                            // shared error handler to show its message, and the
                                            // return skips publishing the model.
                                            APIErrorHandler(AppController.getInstance()).handleErrorAndShowMessage(UtilityFunctions.convertModelJsonObject(response.body()?.memberBadges))
                                            somethingWentWrongError.value = true
                                            return
                                        }
                                        // Reached only for a non-null body whose result is null or
                                        // anything other than exactly "failure". The check is
                                        // case-sensitive, so "Failure" is published here.
                                        membersBadgeModel.value = response.body()
                                    }
                                } else {
                                    // A non-2xx status raises the generic error flag, but unlike
                                    // onFailure no toast is shown.
                                    somethingWentWrongError.value = true
                                }
                            } catch (e: Exception) {
                                // Any exception while reading the body also shows up as the
                                // generic error.
                                somethingWentWrongError.value = true
                                PrintStackTrack.printStackTrack(e)
                            }
                        }
                        // A network or conversion failure clears progress, flags the error and
                        // shows a generic toast.
                        override fun onFailure(call: Call<MemberBadgesModel>, t: Throwable) {
                            isProgressShowing.value = false
                            somethingWentWrongError.value = true
                            CommonUtilUI.showToast(AppController.getInstance().applicationContext.getString(
                                    R.string.something_went_wrong))
                        }
                    })
                } catch (e: Exception) {
                    // Catches only exceptions thrown while building or enqueueing the call, not
                    // those raised inside the callbacks.
                    PrintStackTrack.printStackTrack(e)
                }
            }
        } else {
            isNetworkNotAvailable.value = true
            CommonUtilUI.showToast(AppController.getInstance().getApplicationContext()
                    .getString(R.string.network_not_available))
        }
    }

    /**
     * Publishes the chosen badge to observers, and setting the same object again still notifies
     * them.
     */
    fun onBadgeClicked(badgesModel: BadgesModel) {
        onBadgeSelectedLiveData.value = badgesModel
    }

    /**
     * The value stays true after it is set, so an observer attached later also receives it.
     */
    fun onBackButtonClicked() {
        onBackButtonClicked.value = true
    }
}
