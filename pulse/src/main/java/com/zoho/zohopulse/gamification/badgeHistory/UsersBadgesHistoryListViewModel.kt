/*
 * Loads one badge's award history for one member into its adapter, then reports the row count and
 * whether the list is empty. A revoke request sends one award's id and asks the adapter to drop
 * that row on a "success" reply. Both requests run asynchronously and report back through Retrofit
 * callbacks, and their errors show a toast.
 */
package com.zoho.zohopulse.gamification.badgeHistory

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zoho.zohopulse.commonUtils.CommonUtilUI
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The times a member was given one badge, each revocable by whoever may (canDelete). */
class UsersBadgesHistoryListViewModel : ViewModel() {
    /**
     * The number of rows from the last successful load; a revoke does not change it.
     */
    val countChange = MutableLiveData<Int?>()
    /**
     * True when the last successful load had no rows; the badges screen then reloads its badge
     * list.
     */
    val noItemAvailable = MutableLiveData<Boolean>()
    val adapter = MemberBadgeHistoryAdapter(this)
    /**
     * Built anew from the Retrofit client on each access.
     */
    private val api get() = APIClient.getRetrofit().create(ApiInterface::class.java)

    fun loadHistory(memberId: String, badgeId: String) {
        api.memberBadgeHistory(AppController.getInstance().currentScopeId, memberId, badgeId).enqueue(object : Callback<MemberBadgeHistoryModel> {
            override fun onResponse(call: Call<MemberBadgeHistoryModel>, response: Response<MemberBadgeHistoryModel>) {
                // On a non-2xx reply the adapter and both LiveData keep their earlier values.
                if (!response.isSuccessful) {
                    CommonUtilUI.showToast(AppController.getInstance().getString(com.zoho.zohopulse.client.R.string.something_went_wrong))
                    return
                }
                // A null body or list gives an empty list, copied into a mutable one for the
                // adapter.
                val badges = response.body()?.memberBadgeHistory?.badges.orEmpty().toMutableList()
                adapter.updateData(badges)
                countChange.value = badges.size
                noItemAvailable.value = badges.isEmpty()
            }

            override fun onFailure(call: Call<MemberBadgeHistoryModel>, t: Throwable) {
                PrintStackTrack.printStackTrack(t)
                CommonUtilUI.showToast(AppController.getInstance().getString(com.zoho.zohopulse.client.R.string.something_went_wrong))
            }
        })
    }

    /** Takes one award back; the row goes once the server agrees. */
    fun onRevokeClicked(badge: BadgesModel) {
        // A badge with no id returns before any request is made.
        api.revokeBadge(AppController.getInstance().currentScopeId, badge.id ?: return).enqueue(object : Callback<RevokeBadgeModel> {
            override fun onResponse(call: Call<RevokeBadgeModel>, response: Response<RevokeBadgeModel>) {
                if (response.body()?.revokeModel?.result == "success") adapter.revokeBadgeUpdate(badge)
                else CommonUtilUI.showToast(AppController.getInstance().getString(com.zoho.zohopulse.client.R.string.something_went_wrong))
            }

            override fun onFailure(call: Call<RevokeBadgeModel>, t: Throwable) {
                PrintStackTrack.printStackTrack(t)
                CommonUtilUI.showToast(AppController.getInstance().getString(com.zoho.zohopulse.client.R.string.something_went_wrong))
            }
        })
    }
}
