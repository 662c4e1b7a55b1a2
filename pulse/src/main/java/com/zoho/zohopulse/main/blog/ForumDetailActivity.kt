/*
 * Shows a forum article and its comments. A CommentFragment for the post is put into
 * forum_comments at once, while the article's title and content are fetched in a coroutine. The
 * fragment is given this activity as its listener, and the scroll to the selected comment runs
 * from onListLayoutCompleted.
 */
package com.zoho.zohopulse.main.blog

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.fragment.CommentFragment
import com.zoho.zohopulse.fragment.CommentListType
import com.zoho.zohopulse.fragment.OnCommentFragmentInteractionListener
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * A forum article (extra "streamId") with its comments; with extra "selectedCommentId" the list
 * scrolls to that comment once it is laid out.
 */
class ForumDetailActivity : ParentActivity(), OnCommentFragmentInteractionListener {
    lateinit var commentFragment: CommentFragment
    var scrolledToComment = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_forum_detail, parentContainer, true)
        val streamId = intent.getStringExtra("streamId").orEmpty()
        commentFragment = CommentFragment(CommentListType.COMMENT, false, this, null, MutableSharedFlow(), MutableStateFlow(0),
            MutableStateFlow(false), MutableStateFlow(false), streamId, "ARTICLE", intent.getStringExtra("selectedCommentId"),
            MutableSharedFlow(), null)
        // commitNow adds the fragment before onCreate goes on to the fetch.
        supportFragmentManager.beginTransaction().replace(R.id.forum_comments, commentFragment).commitNow()
        // The coroutine is tied to the activity's lifecycle; any error while fetching is logged,
        // and the title and content stay empty.
        lifecycleScope.launch {
            try {
                val stream = APIClient.getRetrofit().create(ApiInterface::class.java)
                    .singleStream(AppController.getInstance().currentScopeId, streamId).singleStream.stream
                findViewById<TextView>(R.id.forum_title).text = stream?.title
                findViewById<TextView>(R.id.forum_content).text = stream?.content
            } catch (e: Exception) {
                PrintStackTrack.printStackTrack(e)
            }
        }
    }

    /** Brings the selected comment into view (once). */
    fun scrollToParticularComment() {
        // The flag keeps later layouts from moving the list again; nothing happens when no comment
        // was selected.
        if (scrolledToComment || commentFragment.selectedCommentId == null) return
        scrolledToComment = true
        // indexOfFirst gives -1 when the comment is not among the shown comments, and that -1 is
        // passed on as it is.
        val position = commentFragment.shownComments(false).indexOfFirst { it.id == commentFragment.selectedCommentId }
        commentFragment.scrollToCommentPosition(commentFragment.fragmentBinding.commentsRecyclerview.layoutManager, position, -1)
    }

    override fun onListLayoutCompleted() = scrollToParticularComment()
}
