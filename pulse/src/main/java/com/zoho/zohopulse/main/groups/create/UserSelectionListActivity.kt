/*
 * Shows the members returned for the app's currentScopeId in a checkable, searchable list and
 * hands the ticked ones back as a JSON string. onCreate reads the preselected ids, wires the list
 * and the search box, then fetches members asynchronously. The response fills members, and filter
 * derives shown from it. Rows flip isSelected on the shared model objects through toggle, so ticks
 * survive later searches, and done gathers every ticked entry of members, whether shown or hidden,
 * into the result.
 */
package com.zoho.zohopulse.main.groups.create

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.databinding.FragmentUserSelectionListBinding
import com.zoho.zohopulse.main.model.tasks.UserDetailsMainModel
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.volley.MembersParser
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Picks members of the network (searchable); "Done" returns them as `countObject`
 * `{"userDetails":[{id, name}]}`.
 */
class UserSelectionListActivity : ParentActivity() {
    lateinit var binding: FragmentUserSelectionListBinding
    /**
     * Holds all fetched members after exclusions and is the source for both filtering and the
     * returned result.
     */
    val members = ArrayList<UserDetailsMainModel>()
    /**
     * Holds the members that match the search text, in the same order. The adapter reads only this
     * list, so the screen stays empty until the first response arrives.
     */
    private var shown: List<UserDetailsMainModel> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.fragment_user_selection_list, parentContainer, true)
        // A missing extra becomes an empty set, so nothing starts ticked.
        val selected = intent.getStringArrayExtra("selectedIds").orEmpty().toSet()
        binding.userListView.layoutManager = LinearLayoutManager(this)
        binding.userListView.adapter = adapter
        binding.searchView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = filter(s.toString())
        })
        // The cancel button also ends through done(), so it returns the current ticks with
        // RESULT_OK.
        binding.cancelBtn.setOnClickListener { done() }
        APIClient.getRetrofit().create(ApiInterface::class.java).members(AppController.getInstance().currentScopeId).enqueue(object : Callback<MembersParser> {
            override fun onResponse(call: Call<MembersParser>, response: Response<MembersParser>) {
                members.clear()
                // A missing body or member list yields an empty list. Entries whose id equals
                // scopeID or whose zuid equals the stored user id are dropped. Each remaining
                // entry is ticked exactly when its id was passed in selectedIds.
                members += response.body()?.members?.userDetails.orEmpty()
                    .filter { it.id != AppController.getInstance().scopeID && it.zuid != userZuid() }
                    .onEach { it.isSelected = it.id in selected }
                // Reapplies whatever the user typed while the request was pending.
                filter(binding.searchView.text.toString())
            }

            override fun onFailure(call: Call<MembersParser>, t: Throwable) = PrintStackTrack.printStackTrack(t)
        })
    }

    private fun userZuid() = com.zoho.zohopulse.commonUtils.PreferenceUtils.getAppPreference()
        .getString(com.zoho.zohopulse.commonUtils.constants.PreferenceConstants.USER_ID_PREFS, null)

    private fun filter(text: String) {
        // Matches the trimmed text as a case-insensitive substring of the name. Blank text matches
        // every member, and a null name matches only blank text. For example, " an " matches both
        // "Anna" and "Dan".
        shown = members.filter { it.name.orEmpty().contains(text.trim(), ignoreCase = true) }
        adapter.notifyDataSetChanged()
    }

    /** Ticks or unticks the member shown at [position]. */
    fun toggle(position: Int) {
        shown[position].isSelected = !shown[position].isSelected
        adapter.notifyItemChanged(position)
    }

    private fun done() {
        val picked = JSONArray()
        // Reads members rather than shown, so ticks hidden by the current search are still
        // returned. A null name leaves out the "name" key, because JSONObject.put with a null
        // value removes the mapping.
        members.filter { it.isSelected }.forEach { picked.put(JSONObject().put("id", it.id).put("name", it.name)) }
        setResult(RESULT_OK, Intent().putExtra("countObject", JSONObject().put("userDetails", picked).toString()))
        finish()
    }

    /**
     * This property is initialised at construction, so it already exists when onCreate installs it
     * on the list.
     */
    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = shown.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = holder.itemView as CheckedTextView
            row.text = shown[position].name
            row.isChecked = shown[position].isSelected
            // The position is read at click time, because the holder may have been rebound or
            // moved since it was bound.
            row.setOnClickListener { toggle(holder.bindingAdapterPosition) }
        }
    }
}
