/*
 * Shows the current scope's posts as one text line each and opens or acts on them. loadFeed
 * fetches the posts for AppController's currentScopeId into streams, and show rebuilds the list
 * from it. Item clicks index that same list, so its order is the order on screen. The load runs
 * when the view is created, again from BaseActivity after sign-in, and from handleNewStreamWMSMsg.
 * openStream picks the detail screen by post type, and showPostMenu offers reporting or the
 * author's profile.
 */
package com.zoho.zohopulse.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import android.content.Intent
import androidx.core.os.bundleOf
import com.zoho.zohopulse.main.blog.ForumDetailActivity
import com.zoho.zohopulse.main.event.BroadcastRedirectActivity
import com.zoho.zohopulse.main.streamquestion.StreamQuestionActivity
import com.zoho.zohopulse.main.townhall.TownhallQuestionActivity
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.PopupHelper
import com.zoho.zohopulse.commonUtils.constants.StringConstants
import com.zoho.zohopulse.gamification.loadProfileActivity
import com.zoho.zohopulse.reportPostAndUser.ui.ReportUserEntityBottomSheetDialog
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.commonUtils.StringUtils
import com.zoho.zohopulse.main.model.ConnectSingleStreamModel
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AllStreamsParser
import com.zoho.zohopulse.volley.AppController
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The feed of the current scope (a Fragment, whatever its name says). Tapping a post opens it. */
class FeedMainActivity : Fragment() {
    /**
     * Shared by the adapter and the click listeners: position n on screen is streams[n], so it is
     * only changed right before a call to show.
     */
    val streams = ArrayList<ConnectSingleStreamModel>()
    private lateinit var list: ListView
    private lateinit var emptyText: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_feed, container, false)
        list = view.findViewById(R.id.feed_list)
        emptyText = view.findViewById(R.id.feed_empty)
        list.setOnItemClickListener { _, _, position, _ -> openStream(streams[position]) }
        list.setOnItemLongClickListener { _, _, position, _ -> showPostMenu(streams[position]); true }
        loadFeed()
        return view
    }

    fun loadFeed() {
        val scopeId = AppController.getInstance().currentScopeId
        // Without a scope there is nothing to ask for; the list stays as it is until BaseActivity
        // calls loadFeed again after sign-in.
        if (StringUtils.isEmpty(scopeId)) return
        APIClient.getRetrofit().create(ApiInterface::class.java).allStreams(scopeId).enqueue(object : Callback<AllStreamsParser> {
            override fun onResponse(call: Call<AllStreamsParser>, response: Response<AllStreamsParser>) {
                val feed = response.body()?.allStreams ?: return
                // A failed result keeps the posts already shown. isAdded keeps show, which needs
                // requireContext, from running after the fragment is detached.
                if (feed.result != "success" || !isAdded) return
                streams.clear()
                streams.addAll(feed.streams ?: emptyList())
                show()
            }

            override fun onFailure(call: Call<AllStreamsParser>, t: Throwable) {
                PrintStackTrack.printStackTrack(t)
            }
        })
    }

    private fun show() {
        emptyText.visibility = if (streams.isEmpty()) View.VISIBLE else View.GONE
        // A new adapter is built each time. A line is the title, or the content when there is no
        // title, then the type; for example title null, content "Hi" and type "STATUS" give "Hi ·
        // STATUS".
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1,
            streams.map { "${it.title ?: it.content ?: ""} · ${it.type ?: ""}" })
    }

    /** A post was added in the scope on screen: fetch the feed again. */
    fun handleNewStreamWMSMsg() = loadFeed()

    /** Opens a post in the screen for its kind: a question, or any other post with its comments. */
    fun openStream(stream: ConnectSingleStreamModel) {
        // Any type not listed, including a missing one, opens the forum article screen.
        val screen = when (stream.type) {
            "QUESTION" -> StreamQuestionActivity::class.java
            "TOWNHALL" -> TownhallQuestionActivity::class.java
            "BROADCAST", "MSMEETING", "ZOOM_MEETING" -> BroadcastRedirectActivity::class.java
            else -> ForumDetailActivity::class.java
        }
        // The post is passed only by its id, as the "streamId" extra.
        startActivity(Intent(requireContext(), screen).putExtra("streamId", stream.id))
    }

    /** A post's menu: report it, or open its author's profile. */
    fun showPostMenu(stream: ConnectSingleStreamModel) {
        val report = getString(R.string.report_post)
        val author = getString(R.string.profile)
        PopupHelper(requireContext()).showPopupWithOptions(listOf(report, author), object : PopupHelper.OnOptionSelectedListener {
            override fun onOptionSelected(selectedOption: String) {
                // The choice is matched by its label text, so any option other than the report
                // label opens the profile.
                if (selectedOption == report) {
                    ReportUserEntityBottomSheetDialog.newInstance().apply {
                        // The report sheet gets the post through its arguments: the post id and
                        // the posts entity type.
                        arguments = bundleOf("itemId" to stream.id, "type" to StringConstants.ReportEntityType.POSTS.entityName)
                    }.show(parentFragmentManager, "report_post")
                } else {
                    // The author's id and name may be null when the post has no userDetails; they
                    // are passed on as they are.
                    loadProfileActivity(requireContext(), stream.userDetails?.id, stream.userDetails?.name, null)
                }
            }
        })
    }
}
