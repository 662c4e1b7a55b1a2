/*
 * Fetches the members who reacted to the post in the "streamId" extra and lists each one by name
 * and reaction, in a ListView added to ParentActivity's container.
 */
package com.zoho.zohopulse.main

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.commonUtils.getResourceIdForReaction
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.volley.ReactedMembersParser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Who reacted to a post (extra "streamId"), and how. */
class ReactionLikedListActivity : ParentActivity() {
    /**
     * The shown lines, readable from outside but set only when a reply arrives; empty until then,
     * or if the reply has no members.
     */
    var lines: List<String> = emptyList()
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this)
        parentContainer.addView(list)
        APIClient.getRetrofit().create(ApiInterface::class.java)
            .reactedMembers(AppController.getInstance().currentScopeId, intent.getStringExtra("streamId").orEmpty())
            .enqueue(object : Callback<ReactedMembersParser> {
                override fun onResponse(call: Call<ReactedMembersParser>, response: Response<ReactedMembersParser>) {
                    // Each reaction type is turned into a string resource id by
                    // getResourceIdForReaction; a missing name prints as "null" through the string
                    // template.
                    lines = response.body()?.reactedMembers?.userDetails.orEmpty().map {
                        "${it["name"]} · " + getString(it["reactionType"].orEmpty().getResourceIdForReaction())
                    }
                    list.adapter = ArrayAdapter(this@ReactionLikedListActivity, android.R.layout.simple_list_item_1, lines)
                }

                override fun onFailure(call: Call<ReactedMembersParser>, t: Throwable) = PrintStackTrack.printStackTrack(t)
            })
    }
}
