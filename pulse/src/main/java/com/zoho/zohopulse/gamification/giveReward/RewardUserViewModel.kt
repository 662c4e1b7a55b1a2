/*
 * Holds the award sheet's state: the chosen member and badge, an optional message and an optional
 * group. Group rows are fetched into a list given by the sheet, and a tapped row publishes its
 * map; the sheet then passes the chosen id back through setSelectedPartitionId. Sending the award
 * always posts onDismissProgress first, then either rewardedSuccessFully or
 * somethingWentWrongError.
 */
package com.zoho.zohopulse.gamification.giveReward

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.commonUtils.StringUtils
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.volley.GroupsParser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Awards one badge to one member, with an optional message and group. The sheet's buttons call
 * the on...Clicked functions; the outcome comes back through the LiveData events.
 */
class RewardUserViewModel : ViewModel() {
    /**
     * userName and badgeName are for display; userID and badgeID are what the award request sends.
     */
    val userName = MutableLiveData<String>()
    val userID = MutableLiveData<String>()
    val badgeName = MutableLiveData<String>()
    val badgeID = MutableLiveData<String>()
    val message = MutableLiveData<String>()
    val canShowGroupSelection = MutableLiveData<Boolean>()
    /**
     * The map of the tapped group row.
     */
    val onGroupSelected = MutableLiveData<Map<String, Any?>?>()
    val onGroupSelectClicked = MutableLiveData<Boolean>()
    val onBadgeClicked = MutableLiveData<Boolean>()
    val onDismissProgress = MutableLiveData<Boolean>()
    val onPartitionClearClicked = MutableLiveData<Boolean>()
    val somethingWentWrongError = MutableLiveData<Boolean>()
    val rewardedSuccessFully = MutableLiveData<Boolean>()
    val onCanceled = MutableLiveData<Boolean>()
    /**
     * Null until the sheet sets an id; it is passed as it stands to the award request.
     */
    private var selectedPartitionId: String? = null
    private val api get() = APIClient.getRetrofit().create(ApiInterface::class.java)

    /** A badge for a known member may be tied to one of the user's groups. */
    fun canShowGroupSelection() {
        // Both ids must be set: userID "u1" with no badgeID gives false.
        canShowGroupSelection.value = !StringUtils.isEmpty(userID.value) && !StringUtils.isEmpty(badgeID.value)
    }

    fun setSelectedPartitionId(id: String?) {
        selectedPartitionId = id
    }

    /** Fills [list] with the user's groups; tapping one selects it. */
    fun loadGroupAdapter(context: Context?, list: RecyclerView) {
        // A null context leaves the list untouched and makes no request.
        context ?: return
        list.layoutManager = LinearLayoutManager(context)
        api.groups(AppController.getInstance().currentScopeId).enqueue(object : Callback<GroupsParser> {
            override fun onResponse(call: Call<GroupsParser>, response: Response<GroupsParser>) {
                // Each reply installs a new adapter, and a missing body gives an empty list;
                // failures are only logged.
                list.adapter = GroupAdapter(response.body()?.groups?.groups.orEmpty())
            }

            override fun onFailure(call: Call<GroupsParser>, t: Throwable) = PrintStackTrack.printStackTrack(t)
        })
    }

    /**
     * These four only raise events; the sheet observing them does the work.
     */
    fun onSelectGroupClicked() {
        onGroupSelectClicked.value = true
    }

    fun onClearGroupClicked() {
        onPartitionClearClicked.value = true
    }

    fun onAwardClicked() {
        onBadgeClicked.value = true
    }

    fun onCancelClicked() {
        onCanceled.value = true
    }

    /** Sends the award (named after the badge list the sheet was opened from). */
    fun getMemberRewardableBadgesList() {
        // Missing ids are sent as ""; the message is trimmed, and a null message stays null.
        api.rewardBadge(AppController.getInstance().currentScopeId, userID.value.orEmpty(), badgeID.value.orEmpty(),
            message.value?.trim(), selectedPartitionId)
            .enqueue(object : Callback<RewardBadgeModel> {
                override fun onResponse(call: Call<RewardBadgeModel>, response: Response<RewardBadgeModel>) {
                    // Progress is dismissed on every outcome, before the result event.
                    onDismissProgress.value = true
                    // Only an exact "success" counts; a non-2xx reply has no body and ends in the
                    // error event.
                    if (response.body()?.memberBadgeHistory?.result == "success") rewardedSuccessFully.value = true
                    else somethingWentWrongError.value = true
                }

                override fun onFailure(call: Call<RewardBadgeModel>, t: Throwable) {
                    PrintStackTrack.printStackTrack(t)
                    onDismissProgress.value = true
                    somethingWentWrongError.value = true
                }
            })
    }

    /**
     * Binds the group maps to the platform's one-line text rows.
     */
    private inner class GroupAdapter(private val groups: List<Map<String, String>>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = groups.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val group = groups[position]
            (holder.itemView as TextView).text = group["name"]
            // The tapped group's whole map goes out as the selection.
            holder.itemView.setOnClickListener { onGroupSelected.value = group }
        }
    }
}
