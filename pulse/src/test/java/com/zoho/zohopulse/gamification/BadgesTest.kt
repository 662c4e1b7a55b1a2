/*
 * Exercises awarding and revoking badges against a fresh local pulse server started in each test.
 * Each test sets the application's current scope id to the server's scope before opening a screen,
 * and stops the server at the end. Awarding goes from the profile's badge buttons to a bottom
 * sheet and ends in a toast. Revoking goes from the member's badge list to its award history,
 * where the row's revoke button empties both the list and the history.
 */
package com.zoho.zohopulse.gamification

import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.databinding.SwipeBadgeLayBinding
import com.zoho.zohopulse.gamification.badgeHistory.MemberBadgeHistoryAdapter
import com.zoho.zohopulse.gamification.giveReward.RewardUserBottomSheetDialog
import com.zoho.zohopulse.main.profile.ProfileDetailActivity
import com.zoho.zohopulse.startPulseServer
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BadgesTest {
    /**
     * The application object as AppController, so each test can set currentScopeId directly.
     */
    private val context = ApplicationProvider.getApplicationContext<AppController>()

    /** From a member's profile a badge is awarded with a message. */
    @Test
    fun awardsABadgeFromTheProfile() {
        val server = startPulseServer()
        context.currentScopeId = server.state.scopeId
        val profile = Robolectric.buildActivity(ProfileDetailActivity::class.java,
            Intent(context, ProfileDetailActivity::class.java).putExtra("user_id", "1003").putExtra("name", "Chen Wei")).setup().get()
        val buttons = profile.findViewById<LinearLayout>(R.id.profile_award_badges)
        // The buttons appear only after the profile loads from the server; the test waits for
        // three and clicks the third.
        waitUntil { buttons.childCount == 3 }
        (buttons.getChildAt(2) as Button).performClick()
        // The sheet is looked up by its tag only once its view exists, since its binding is not
        // usable before that.
        waitUntil { profile.supportFragmentManager.findFragmentByTag("reward_user")?.view != null }
        val sheet = profile.supportFragmentManager.findFragmentByTag("reward_user") as RewardUserBottomSheetDialog
        sheet.mDataBinding.addBadgeRewardMsg.setText("Thanks for the reviews")
        // Flushes the binding so the typed message is applied before the award button is clicked.
        sheet.mDataBinding.executePendingBindings()
        sheet.mDataBinding.awardButton.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Badge awarded to Chen Wei" }
        server.stop()
    }

    /** A member's badges, each award of one, and revoking it. */
    @Test
    fun listsBadgesAndRevokesAnAward() {
        val server = startPulseServer()
        context.currentScopeId = server.state.scopeId
        val screen = Robolectric.buildActivity(MemberBadgesActivity::class.java,
            Intent(context, MemberBadgesActivity::class.java).putExtra("memberId", "1002").putExtra("name", "Ben Ortiz")).setup().get()
        // The server holds exactly one badge for this member.
        waitUntil { screen.badgesViewModel.adapter.itemCount == 1 }
        assertEquals("Team player", screen.badgesViewModel.adapter.badges.single().badgeName)
        screen.badgesViewModel.onBadgeClicked(screen.badgesViewModel.adapter.badges.single())
        val history = screen.findViewById<RecyclerView>(R.id.badge_history_list)
        waitUntil { (history.adapter as MemberBadgeHistoryAdapter).itemCount == 1 }
        // A RecyclerView creates no rows until measured and laid out, so without this
        // findViewHolderForAdapterPosition(0) would give null; 320 by 400 leaves room for the one
        // row.
        history.measure(0, 0); history.layout(0, 0, 320, 400)
        val row = history.findViewHolderForAdapterPosition(0) as MemberBadgeHistoryAdapter.BadgesViewHolder
        row.recyclerviewBadgeBinding.executePendingBindings()
        (row.recyclerviewBadgeBinding as SwipeBadgeLayBinding).revokeButton.performClick()
        // Revoking the only award must clear the badge list and make the history view model report
        // no items.
        waitUntil { screen.badgesViewModel.adapter.itemCount == 0 && screen.historyViewModel.noItemAvailable.value == true }
        server.stop()
    }
}
