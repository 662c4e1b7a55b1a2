/*
 * Backs a create-group screen. The group's settings sit in groupModel and the picked members in
 * members, and createGroup sends both in one request. addGroupMembers redraws a given container
 * with one text row per member, plus a row that opens UserSelectionListActivity for a result under
 * request code 104. On success createGroup finishes the activity with the new partition id;
 * otherwise it publishes the server's reason and raises the error flag.
 */
package com.zoho.zohopulse.main.groups.create

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.main.model.ZPKeyValue
import com.zoho.zohopulse.main.model.tasks.PartitionMainModel
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.volley.CreateGroupParser
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** A group being created: its title and access, its members, and the call that creates it. */
class CreateGroupViewModel : ViewModel() {
    val groupModel = MutableLiveData<PartitionMainModel>()
    /**
     * Starts false, and createGroup sets it back to false when a reply or a failure arrives.
     */
    private val loading = MutableLiveData(false)
    private val error = MutableLiveData<Boolean>()
    val errorMsg = MutableLiveData<String>()
    val countObject = MutableLiveData<JSONObject>()
    /**
     * Starts as an empty list, so addGroupMembers can show just the add row before anyone is
     * picked.
     */
    val members = MutableLiveData<MutableList<ZPKeyValue>>(ArrayList())

    /** The request code of the members picker. */
    val addMemberToGroup: Int = 104

    fun isLoading(): MutableLiveData<Boolean> = loading

    /**
     * A read-only view of the error flag, which only createGroup sets.
     */
    fun isError(): LiveData<Boolean> = error

    /** Shows the picked members in [layout], and a row that opens the members picker. */
    fun addGroupMembers(layout: View) {
        // The view must be a ViewGroup or the cast throws. Earlier rows are removed first, so
        // repeated calls don't stack rows.
        val container = layout as ViewGroup
        container.removeAllViews()
        members.value.orEmpty().forEach { member ->
            container.addView(TextView(container.context).apply { text = member.name; setPadding(8, 8, 8, 8) })
        }
        // The add row goes last, after the member rows, and gets the id R.id.add_group_members.
        container.addView(TextView(container.context).apply {
            id = R.id.add_group_members
            text = context.getString(R.string.add_members)
            setPadding(8, 16, 8, 16)
            setOnClickListener { v ->
                val activity = v.context as Activity
                // The clicked view's context must be an Activity for the cast. Ids already picked
                // go as selectedIds, and members with a null id are left out.
                activity.startActivityForResult(Intent(activity, UserSelectionListActivity::class.java)
                    .putExtra("selectedIds", members.value.orEmpty().mapNotNull { it.id }.toTypedArray()), addMemberToGroup)
            }
        })
    }

    /** Creates the group (with the uploaded picture's [fileId], if any); on success the screen closes with its id. */
    fun createGroup(activity: Activity, fileId: String?) {
        // With no groupModel set, a blank model sends an empty name and that model's default
        // flags.
        val group = groupModel.value ?: PartitionMainModel()
        // Member ids are joined with commas, so ids "a" and "b" become "a,b"; an empty member list
        // sends an empty string.
        APIClient.getRetrofit().create(ApiInterface::class.java).createGroup(
            AppController.getInstance().currentScopeId, group.name.orEmpty(), group.isPrivate, group.isAllHands,
            members.value.orEmpty().mapNotNull { it.id }.joinToString(","), fileId,
        ).enqueue(object : Callback<CreateGroupParser> {
            override fun onResponse(call: Call<CreateGroupParser>, response: Response<CreateGroupParser>) {
                loading.value = false
                val reply = response.body()?.createGroup
                // Only the exact result "success" counts; a null body or any other result takes
                // the error path.
                if (reply?.result == "success") {
                    // The new partition id goes back with RESULT_OK, and it is null if the reply
                    // has no partition.
                    activity.setResult(Activity.RESULT_OK, Intent().putExtra("partitionId", reply.partition?.id))
                    activity.finish()
                } else {
                    // A null body leaves errorMsg null, while error still becomes true.
                    errorMsg.value = reply?.reason
                    error.value = true
                }
            }

            override fun onFailure(call: Call<CreateGroupParser>, t: Throwable) {
                PrintStackTrack.printStackTrack(t)
                loading.value = false
                // A transport failure sets error but not errorMsg, so any earlier message stays.
                error.value = true
            }
        })
    }
}
