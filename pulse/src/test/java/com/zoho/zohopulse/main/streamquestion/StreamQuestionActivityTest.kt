/*
 * Covers the question detail screen opened from the home feed, acting on stream 7002 against the
 * test server. openQuestion builds the home, opens the question from the feed fragment and
 * rebuilds StreamQuestionActivity from the recorded intent. It returns the controller once the
 * title has loaded, so tests can recreate the screen. Answers live in the screen's
 * commentFragment, whose recycler view answerRow reads after the row is bound. Menu actions are
 * triggered by calling onAction directly, and dialogs and pickers are found in the fragment
 * manager and driven through their callbacks.
 */
package com.zoho.zohopulse.main.streamquestion

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.customdatetime.DatePickerDialogFragment
import com.zoho.zohopulse.customdatetime.TimePickerDialogFragment
import com.zoho.zohopulse.fragment.SharePostFragment
import com.zoho.zohopulse.main.BaseActivity
import com.zoho.zohopulse.main.FeedMainActivity
import com.zoho.zohopulse.main.StatusActivity
import com.zoho.zohopulse.main.tasks.ConnectSingleTaskActivity
import com.zoho.zohopulse.startPulseServer
import com.zoho.zohopulse.viewmodel.StreamAction
import com.zoho.zohopulse.waitUntil
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pulseserver.PulseServer

@RunWith(RobolectricTestRunner::class)
class StreamQuestionActivityTest {
    private fun openQuestion(server: PulseServer): ActivityController<StreamQuestionActivity> {
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // The home's fragment container holds a FeedMainActivity, cast here to reach its streams
        // and openStream.
        val feed = home.supportFragmentManager.findFragmentById(R.id.fragment_container) as FeedMainActivity
        waitUntil { feed.streams.isNotEmpty() }
        feed.openStream(feed.streams.first { it.id == "7002" })
        val screen = Robolectric.buildActivity(StreamQuestionActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        // Returns only after the question title has loaded, so callers start from a filled screen.
        waitUntil { screen.get().streamQuestionDetailLayoutBinding.questionTitle.text.toString() == "Which editor do you use?" }
        return screen
    }

    /**
     * commentFragment must exist by now, and !! fails the test otherwise.
     */
    private fun StreamQuestionActivity.answers(): RecyclerView = commentFragment!!.fragmentBinding.commentsRecyclerview

    /**
     * Waits for the row at position to be bound, because a row that is not laid out has no view
     * holder.
     */
    private fun StreamQuestionActivity.answerRow(position: Int): View {
        waitUntil { answers().findViewHolderForAdapterPosition(position) != null }
        return answers().findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A question from the feed: pick the best answer, like and clear it, bookmark and lock; answer and reply (recent view newest first). */
    @Test
    fun bestAnswerReactionsBookmarkLockAndAnswers() {
        val server = startPulseServer()
        val screen = openQuestion(server).get()
        val binding = screen.streamQuestionDetailLayoutBinding
        // Two answers are shown before any change is made.
        waitUntil { screen.commentFragment!!.shownComments(false).size == 2 }

        // Marks the answer in row 1 as best, after which the best-answer panel shows that answer's
        // text.
        screen.answerRow(1).findViewById<View>(R.id.comment_best).performClick()
        waitUntil { binding.bestAnsView.root.visibility == View.VISIBLE }
        assertEquals("An IDE, for the refactoring tools", binding.bestAnsView.bestAnsContent.text.toString())
        binding.bestAnsView.bestAnsLike.performClick()
        waitUntil { binding.bestAnsView.bestAnsLikeCount.text.toString() == "2" }
        // Clearing asks for confirmation. Only after the positive button is the panel hidden and
        // bestCommentId null on the server.
        binding.bestAnsView.bestAnsClear.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { binding.bestAnsView.root.visibility == View.GONE }
        assertNull(server.state.streams.getValue("7002").bestCommentId)

        binding.bookmarkButton.performClick()
        // isBookmarked is a binding variable. The server's flag is checked separately on the next
        // line.
        waitUntil { binding.isBookmarked == true }
        assertTrue(server.state.streams.getValue("7002").bookmarked)

        val fragment = screen.commentFragment!!
        fragment.fragmentBinding.commentInput.setText("Vim, since 2003")
        // Sending the new answer raises the shown count from two to three.
        fragment.fragmentBinding.addCommentButton.performClick()
        waitUntil { fragment.shownComments(false).size == 3 }
        // The recent toggle orders the list newest first, so the new answer moves to the top.
        fragment.fragmentBinding.recentToggle.performClick()
        waitUntil { fragment.fragmentBinding.isRecent == true }
        assertEquals("Vim, since 2003", fragment.shownComments(false).first().content)

        // Replies to row 1. The reply joins the list, shows first as the newest, and is stored
        // with a parentId rather than as a top-level answer.
        screen.answerRow(1).findViewById<View>(R.id.comment_reply).performClick()
        fragment.fragmentBinding.commentInput.setText("Me too")
        fragment.fragmentBinding.addCommentButton.performClick()
        waitUntil { fragment.shownComments(false).size == 4 }
        assertEquals(listOf("Me too", "Vim, since 2003", "An IDE, for the refactoring tools", "I use a plain text editor"), fragment.shownComments(false).map { it.content })
        assertEquals("5102", synchronized(server.state) { server.state.comments.single { it.content == "Me too" }.parentId })

        // Locks commenting through the same action handler that the post menu uses.
        screen.onAction(StreamAction.DISABLE_COMMENT)
        waitUntil { binding.lockedLabel.visibility == View.VISIBLE }
        fragment.fragmentBinding.commentInput.setText("too late")
        fragment.fragmentBinding.addCommentButton.performClick()
        // The text still sitting in the input is how the test tells that the send was refused on
        // the locked post.
        assertEquals("too late", fragment.fragmentBinding.commentInput.text.toString())
        server.stop()
    }

    /** A post's menu: edit, add a task (asked for its title), share, reschedule. */
    @Test
    fun postActions() {
        val server = startPulseServer()
        val screen = openQuestion(server).get()

        // EDIT starts StatusActivity in update mode for a question, as the two extras show.
        screen.onAction(StreamAction.EDIT)
        val edit = shadowOf(screen).nextStartedActivity
        assertEquals(StatusActivity::class.java.name, edit.component?.className)
        assertTrue(edit.getBooleanExtra("UPDATE", false))
        assertEquals("updateQuestion", edit.getStringExtra("activity_type"))

        screen.onAction(StreamAction.ADD_TASK)
        val task = shadowOf(screen).nextStartedActivity
        assertEquals(ConnectSingleTaskActivity::class.java.name, task.component?.className)
        val taskScreen = Robolectric.buildActivity(ConnectSingleTaskActivity::class.java, task).setup().get()
        // Create with no title is refused with a toast, and the screen stays open.
        taskScreen.findViewById<View>(R.id.task_create).performClick()
        assertEquals("Give it a title", ShadowToast.getTextOfLatestToast())
        taskScreen.findViewById<TextView>(R.id.task_title_input).text = "Collect the editor answers"
        taskScreen.findViewById<View>(R.id.task_create).performClick()
        // With a title set, the screen finishes and the server holds the new task.
        waitUntil { taskScreen.isFinishing }
        assertTrue(synchronized(server.state) { server.state.tasks.any { it.title == "Collect the editor answers" } })

        screen.onAction(StreamAction.SHARE)
        // Waits until the share fragment has loaded its groups before choosing one.
        waitUntil { screen.supportFragmentManager.fragments.any { it is SharePostFragment && it.groups.isNotEmpty() } }
        val share = screen.supportFragmentManager.fragments.filterIsInstance<SharePostFragment>().single()
        share.shareTo("3002", false)
        // Sharing to group 3002 adds a stream of type SHARED in that group on the server.
        waitUntil { synchronized(server.state) { server.state.streams.values.any { it.type == "SHARED" && it.groupId == "3002" } } }

        screen.onAction(StreamAction.RESCHEDULE_POST)
        waitUntil { screen.supportFragmentManager.fragments.any { it is DatePickerDialogFragment } }
        val next = Calendar.getInstance().apply { add(Calendar.DATE, 2) }
        (screen.supportFragmentManager.fragments.single { it is DatePickerDialogFragment } as DatePickerDialogFragment)
            .onDatePicked(next[Calendar.YEAR], next[Calendar.MONTH], next[Calendar.DATE])
        // Picking the date opens the time picker, which is then answered with 9:30.
        waitUntil { screen.supportFragmentManager.fragments.any { it is TimePickerDialogFragment } }
        (screen.supportFragmentManager.fragments.single { it is TimePickerDialogFragment } as TimePickerDialogFragment).onTimePicked(9, 30)
        // Calendar.MONTH counts from zero, hence the + 1. For example, a MONTH of 0 with day 5
        // gives the text YYYY-01-05 09:30.
        val expected = "%04d-%02d-%02d 09:30".format(next[Calendar.YEAR], next[Calendar.MONTH] + 1, next[Calendar.DATE])
        waitUntil { screen.streamQuestionDetailLayoutBinding.formatedTimeText.text.toString() == expected }
        server.stop()
    }

    /** Turned while rescheduling: the answers are listed again, and the date and time pickers, whose action is gone, close. */
    @Test
    fun turnedWhileRescheduling() {
        val server = startPulseServer()
        val controller = openQuestion(server)
        // Holds the first instance's fragment manager, which is used only until the recreation.
        val fragments = controller.get().supportFragmentManager
        controller.get().onAction(StreamAction.RESCHEDULE_POST)
        waitUntil { fragments.fragments.any { it is DatePickerDialogFragment } }
        (fragments.fragments.single { it is DatePickerDialogFragment } as DatePickerDialogFragment).onDatePicked(2030, 0, 1)
        waitUntil { fragments.fragments.any { it is TimePickerDialogFragment } }

        val screen = controller.recreate().get()
        // The answers load again on the rebuilt screen.
        waitUntil { screen.commentFragment!!.shownComments(false).size == 2 }
        // Neither picker may survive the recreation.
        assertTrue(screen.supportFragmentManager.fragments.none { it is DatePickerDialogFragment || it is TimePickerDialogFragment })
        server.stop()
    }
}
