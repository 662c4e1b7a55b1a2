/*
 * Opens town-hall question 7003 from the home feed and checks the question screen against the
 * local test server. Votes go through the screen's buttons. A new answer is added straight through
 * the API client, so only the server's pushed message can tell the screen about it. A reply marked
 * anonymous is then posted through the answers fragment. Each step waits on the bound views, since
 * the results arrive asynchronously.
 */
package com.zoho.zohopulse.main.townhall

import android.view.View
import android.widget.TextView
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.main.BaseActivity
import com.zoho.zohopulse.main.FeedMainActivity
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.startPulseServer
import com.zoho.zohopulse.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A town-hall question from the feed: votes, the note a pushed new answer brings, an anonymous reply. */
@RunWith(RobolectricTestRunner::class)
class TownhallQuestionActivityTest {
    @Test
    fun votesAndNewAnswerIndicator() {
        val server = startPulseServer()
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val feed = home.supportFragmentManager.findFragmentById(R.id.fragment_container) as FeedMainActivity
        waitUntil { feed.streams.isNotEmpty() }
        feed.openStream(feed.streams.first { it.id == "7003" })
        // Opening a stream only starts an intent, so the question screen is built by hand from the
        // intent the home activity started.
        val screen = Robolectric.buildActivity(TownhallQuestionActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val binding = screen.townhallQuestionDetailLayoutBinding
        waitUntil { binding.questionTitle.text.toString() == "When is the next release?" && binding.upvoteCountText.text.toString() == "1" }

        binding.upvoteButton.performClick()
        // Upvoting raises the count from 1 to 2 and records the vote type on the binding.
        waitUntil { binding.upvoteCountText.text.toString() == "2" && binding.likeType == "UPVOTE" }
        binding.downvoteButton.performClick()
        // Downvoting after an upvote moves the vote: upvotes drop back to 1 and downvotes become
        // 1.
        waitUntil { binding.upvoteCountText.text.toString() == "1" && binding.downvoteCountText.text.toString() == "1" }

        // The answer is added outside the screen, so the indicator below can only come from the
        // server's push.
        APIClient.getRetrofit().create(ApiInterface::class.java).addComment(server.state.scopeId, "7003", "Soon", null, false, false).execute()
        waitUntil { binding.wmsIndicator.visibility == View.VISIBLE }
        assertEquals("New answer added", binding.wmsIndicator.text.toString())

        // An anonymous reply reads as the anonymous answers do
        val answers = screen.commentFragment!!
        answers.fragmentBinding.threadToggle.performClick()
        waitUntil { answers.fragmentBinding.commentsRecyclerview.findViewHolderForAdapterPosition(0) != null }
        // The reply goes on the first answer, whose view holder only exists once the thread toggle
        // has expanded the list.
        answers.fragmentBinding.commentsRecyclerview.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.comment_reply).performClick()
        answers.fragmentBinding.anonymousCheck.isChecked = true
        answers.fragmentBinding.commentInput.setText("Count me in")
        answers.fragmentBinding.addCommentButton.performClick()
        // The reply line reads as an arrow, the author and the text, with the author replaced by
        // "Anonymous".
        waitUntil {
            answers.fragmentBinding.commentsRecyclerview.findViewHolderForAdapterPosition(0)?.itemView
                ?.findViewById<TextView>(R.id.comment_replies)?.text.toString() == "↳ Anonymous: Count me in"
        }
        server.stop()
    }
}
