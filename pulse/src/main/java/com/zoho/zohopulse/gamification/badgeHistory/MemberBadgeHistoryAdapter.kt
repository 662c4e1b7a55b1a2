/*
 * Shows a member's badge history in a RecyclerView, binding each BadgesModel and the shared
 * history view model into swipe_badge_lay rows. updateData replaces the whole list.
 * revokeBadgeUpdate removes one entry by id, then reports the new count to the view model and sets
 * the empty flag when nothing is left.
 */
package com.zoho.zohopulse.gamification.badgeHistory

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.databinding.SwipeBadgeLayBinding

class MemberBadgeHistoryAdapter(private val viewModel: UsersBadgesHistoryListViewModel) : RecyclerView.Adapter<MemberBadgeHistoryAdapter.BadgesViewHolder>() {

    /**
     * Null until updateData runs, and getItemCount treats that as zero rows.
     */
    private var badgesModelList: MutableList<BadgesModel?>? = null

    override fun getItemCount(): Int {
        return badgesModelList?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BadgesViewHolder {
        val recyclerviewBadgeBinding = DataBindingUtil.inflate<SwipeBadgeLayBinding>(LayoutInflater.from(parent.context), R.layout.swipe_badge_lay, parent, false)
        return BadgesViewHolder(recyclerviewBadgeBinding)
    }

    fun updateData(badgesModelList: MutableList<BadgesModel?>?) {
        // Keeps the caller's list itself rather than a copy, so removals in revokeBadgeUpdate also
        // change that list.
        this.badgesModelList = badgesModelList
        notifyDataSetChanged()
    }


    fun revokeBadgeUpdate(badgesModel: BadgesModel) {
        // A badge that is not in the list gives -1, and then nothing changes.
        val index: Int = findIndex(badgesModelList!!,badgesModel)
        if (index != -1) {
            badgesModelList!!.removeAt(index)
            // Notifies only the removed position, so only that row is dropped. For example,
            // removing index 2 of 5 leaves 4 rows and sets countChange to 4.
            notifyItemRemoved(index)
            if(badgesModelList != null && badgesModelList!!.size == 0){
                viewModel.countChange.setValue(0)
                viewModel.noItemAvailable.value = true
                notifyDataSetChanged()
            }else {
                viewModel.countChange.setValue(badgesModelList?.size)
            }
        }
    }

     /**
      * A linear search by id alone, so two models with equal ids but different other fields still
      * match.
      */
     fun findIndex(arr:MutableList<BadgesModel?>, item: BadgesModel): Int {
            for (i in 0 until arr.size) {
                // Compares the id of each entry with
                // the id of the passed item.
                if (arr[i]!!.id == item.id) {
                    // Returns if the item is found
                    return i
                }
            }
            // Returns "-1" if the item is
            // Not found in the array
            return -1
        }


    inner class BadgesViewHolder(val recyclerviewBadgeBinding: SwipeBadgeLayBinding) : RecyclerView.ViewHolder(recyclerviewBadgeBinding.root)

    override fun onBindViewHolder(holder: BadgesViewHolder, position: Int) {
        holder.recyclerviewBadgeBinding.badgesModel = badgesModelList?.get(position)
        /**
         * Both layout variables are set again on each bind, because holders are reused for other
         * positions.
         */
        holder.recyclerviewBadgeBinding.viewModel = viewModel
    }
}
