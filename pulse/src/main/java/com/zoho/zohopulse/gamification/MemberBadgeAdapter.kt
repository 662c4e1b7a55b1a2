/*
 * Binds a list of badges to name rows. updateData replaces the list and refreshes every row, and a
 * row's click passes its bound badge to the view model.
 */
package com.zoho.zohopulse.gamification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.gamification.badgeHistory.BadgesModel

/** A member's badges; tapping one hands it to the view model. */
class MemberBadgeAdapter(private val viewModel: UsersBadgesListViewModel) : RecyclerView.Adapter<MemberBadgeAdapter.BadgeViewHolder>() {
    var badges: List<BadgesModel> = emptyList()
        private set

    fun updateData(list: List<BadgesModel?>?) {
        // A null list becomes empty and null entries are dropped, so a bind never sees null.
        badges = list.orEmpty().filterNotNull()
        notifyDataSetChanged()
    }

    override fun getItemCount() = badges.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BadgeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.member_badge_item, parent, false))

    override fun onBindViewHolder(holder: BadgeViewHolder, position: Int) {
        val badge = badges[position]
        holder.name.text = badge.badgeName
        // The listener is set again on every bind, so a reused row reports its current badge.
        holder.itemView.setOnClickListener { viewModel.onBadgeClicked(badge) }
    }

    class BadgeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.badge_name)
    }
}
