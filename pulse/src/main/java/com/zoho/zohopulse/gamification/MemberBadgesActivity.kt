/*
 * Inflates its layout into the parent activity's container and wires two view models, one for the
 * member's badges and one for a badge's history, each with its own list. Observers chain them: a
 * loaded badge list fills the first list and the empty text, and a selected badge loads its
 * history. The history count sets the title, and an empty history reloads the badge list. The
 * first badge load starts last, after every observer is registered.
 */
package com.zoho.zohopulse.gamification

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.gamification.badgeHistory.UsersBadgesHistoryListViewModel

/**
 * A member's badges (extras "memberId", "name"); tapping a badge lists each time it was given,
 * where an award can be revoked.
 */
class MemberBadgesActivity : ParentActivity() {
    lateinit var badgesViewModel: UsersBadgesListViewModel
    lateinit var historyViewModel: UsersBadgesHistoryListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_member_badges, parentContainer, true)
        val memberId = intent.getStringExtra("memberId").orEmpty()
        findViewById<TextView>(R.id.member_badges_title).text = getString(R.string.member_badges, intent.getStringExtra("name").orEmpty())
        // Obtained through ViewModelProvider, so both view models, and the adapters they own,
        // survive configuration changes.
        badgesViewModel = ViewModelProvider(this)[UsersBadgesListViewModel::class.java]
        historyViewModel = ViewModelProvider(this)[UsersBadgesHistoryListViewModel::class.java]
        val badges = findViewById<RecyclerView>(R.id.member_badges_list)
        badges.layoutManager = LinearLayoutManager(this)
        badges.adapter = badgesViewModel.adapter
        val history = findViewById<RecyclerView>(R.id.badge_history_list)
        history.layoutManager = LinearLayoutManager(this)
        history.adapter = historyViewModel.adapter
        val empty = findViewById<TextView>(R.id.member_badges_empty)
        badgesViewModel.membersBadgeModel.observe(this) {
            val list = it.memberBadges?.badges
            badgesViewModel.adapter.updateData(list)
            // The empty text shows for a null or empty badge list.
            empty.visibility = if (list.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
        // A badge with no id asks for its history with "".
        badgesViewModel.onBadgeSelectedLiveData.observe(this) { historyViewModel.loadHistory(memberId, it.id.orEmpty()) }
        historyViewModel.countChange.observe(this) {
            findViewById<TextView>(R.id.badge_history_title).text = getString(R.string.badge_history_count, it ?: 0)
        }
        historyViewModel.noItemAvailable.observe(this) { if (it) badgesViewModel.getUserBadgesList(memberId) }
        badgesViewModel.getUserBadgesList(memberId)
    }
}
