/*
 * A base fragment for moderation queues. Subclasses fetch their items in load, pass them to show,
 * and supply each row's title and its accept and reject calls. show fills the shared items list
 * and builds a ListView adapter whose buttons run those calls through act. act shows a toast when
 * the result is not "success" and reloads in both the success and failure callbacks, so after each
 * action the list is rebuilt from a fresh load. One subclass lists join requests and the other
 * lists posts awaiting approval.
 */
package com.zoho.zohopulse.moderation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.CommonUtilUI
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.volley.GeneralResultParser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** A list of things awaiting a moderator, each with an accept and a reject button. */
abstract class ModerationListFragment<T> : Fragment() {
    /**
     * Read by the adapter at bind time and replaced wholesale by show.
     */
    val items = ArrayList<T>()
    private lateinit var list: ListView
    private lateinit var empty: TextView
    /**
     * api and scopeId are computed on each read, so every request uses the current scope.
     */
    protected val api: ApiInterface get() = APIClient.getRetrofit().create(ApiInterface::class.java)
    protected val scopeId: String get() = AppController.getInstance().currentScopeId

    /**
     * load should end in show; accept and reject return calls that have not been started, and act
     * enqueues them.
     */
    abstract fun load()
    abstract fun title(item: T): String
    abstract fun accept(item: T): Call<GeneralResultParser>
    abstract fun reject(item: T): Call<GeneralResultParser>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_moderation_list, container, false)
        list = view.findViewById(R.id.moderation_list)
        empty = view.findViewById(R.id.moderation_empty)
        // Runs each time the view is created, so a recreated view reloads its items.
        load()
        return view
    }

    protected fun show(newItems: List<T>) {
        // The data is stored before the isAdded check, and the views are touched only while the
        // fragment is attached, since the lateinit views may not be set otherwise.
        items.clear()
        items.addAll(newItems)
        if (!isAdded) return
        empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        // A new adapter is built on every show, so the ListView rebinds all rows.
        list.adapter = object : BaseAdapter() {
            override fun getCount() = items.size
            override fun getItem(position: Int) = items[position]
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // convertView reuses a row; the listeners are set again on each call so a recycled
                // row acts on its current item rather than the one it first showed.
                val row = convertView ?: layoutInflater.inflate(R.layout.moderation_item, parent, false)
                val item = items[position]
                row.findViewById<TextView>(R.id.moderation_item_title).text = title(item)
                // Each tap builds a fresh Call, since a Retrofit Call can be executed only once.
                row.findViewById<Button>(R.id.moderation_accept).setOnClickListener { act(accept(item)) }
                row.findViewById<Button>(R.id.moderation_reject).setOnClickListener { act(reject(item)) }
                return row
            }
        }
    }

    private fun act(call: Call<GeneralResultParser>) {
        call.enqueue(object : Callback<GeneralResultParser> {
            override fun onResponse(call: Call<GeneralResultParser>, response: Response<GeneralResultParser>) {
                // Any reply other than result "success", including a null body, shows a toast;
                // isAdded guards getString, which needs an attached context. The list reloads in
                // every case.
                if (isAdded && response.body()?.reply?.result != "success") CommonUtilUI.showToast(getString(R.string.something_went_wrong))
                load()
            }

            override fun onFailure(call: Call<GeneralResultParser>, t: Throwable) {
                // Logs the error, shows a toast while attached, and still reloads.
                PrintStackTrack.printStackTrack(t)
                if (isAdded) CommonUtilUI.showToast(getString(R.string.something_went_wrong))
                load()
            }
        })
    }
}

/** Requests to join the groups one moderates. */
class MemberModerationFragment : ModerationListFragment<PartitionRequestMembersModel>() {
    override fun load() {
        api.partitionRequestMembers(scopeId).enqueue(object : Callback<com.zoho.zohopulse.volley.PartitionRequestMembersParser> {
            override fun onResponse(call: Call<com.zoho.zohopulse.volley.PartitionRequestMembersParser>,
                                    response: Response<com.zoho.zohopulse.volley.PartitionRequestMembersParser>) {
                // A null body or a missing request list shows as an empty queue.
                show(response.body()?.partitionRequestMembers?.requests.orEmpty())
            }

            override fun onFailure(call: Call<com.zoho.zohopulse.volley.PartitionRequestMembersParser>, t: Throwable) = PrintStackTrack.printStackTrack(t)
        })
    }

    /**
     * The user's name and the group's name fill the string's two arguments; a missing one becomes
     * empty.
     */
    override fun title(item: PartitionRequestMembersModel) =
        getString(R.string.wants_to_join, item.userDetails?.name.orEmpty(), item.partition?.name.orEmpty())

    /**
     * A missing entityId is sent as an empty string, here and in reject.
     */
    override fun accept(item: PartitionRequestMembersModel) = api.acceptMemberRequest(scopeId, item.entityId.orEmpty())

    override fun reject(item: PartitionRequestMembersModel) = api.rejectMemberRequest(scopeId, item.entityId.orEmpty())

    companion object {
        fun newInstance() = MemberModerationFragment()
    }
}

/** Posts awaiting approval before the feed shows them. */
class ModerationFragment : ModerationListFragment<com.zoho.zohopulse.main.model.ConnectSingleStreamModel>() {
    override fun load() {
        api.moderationStreams(scopeId).enqueue(object : Callback<com.zoho.zohopulse.volley.AllStreamsParser> {
            override fun onResponse(call: Call<com.zoho.zohopulse.volley.AllStreamsParser>, response: Response<com.zoho.zohopulse.volley.AllStreamsParser>) {
                // Uses the same AllStreamsParser shape as the feed's allStreams.
                show(response.body()?.allStreams?.streams.orEmpty())
            }

            override fun onFailure(call: Call<com.zoho.zohopulse.volley.AllStreamsParser>, t: Throwable) = PrintStackTrack.printStackTrack(t)
        })
    }

    /**
     * A post without a title shows its content instead, or nothing if both are missing.
     */
    override fun title(item: com.zoho.zohopulse.main.model.ConnectSingleStreamModel) = item.title ?: item.content.orEmpty()

    override fun accept(item: com.zoho.zohopulse.main.model.ConnectSingleStreamModel) = api.approveStream(scopeId, item.id.orEmpty())

    /**
     * Rejecting deletes the pending post.
     */
    override fun reject(item: com.zoho.zohopulse.main.model.ConnectSingleStreamModel) = api.deleteModerationStream(scopeId, item.id.orEmpty())

    companion object {
        fun getInstance(type: com.zoho.zohopulse.commonUtils.constants.StringConstants.ModerationListType) = ModerationFragment()
    }
}
