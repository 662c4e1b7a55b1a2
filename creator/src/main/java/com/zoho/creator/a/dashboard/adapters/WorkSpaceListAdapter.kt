/*
 * Lists workspaces, ticking the one whose workSpaceId matches currentWorkSpace, and reports taps
 * by position so the caller can fetch the workspace with getItem. Changing the current workspace
 * takes two calls: setCurrentWorkSpace stores it, and updateCheckState redraws every row. Storing
 * it alone does not refresh the ticks.
 */
package com.zoho.creator.a.dashboard.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter
import com.zoho.creator.a.R
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.ui.base.ZCCustomTextView

/** The workspace switcher's rows: each workspace's name, the current one ticked. */
class WorkSpaceListAdapter(private val activity: Activity, private val workSpaceList: List<ZCWorkSpace>, private var currentWorkSpace: ZCWorkSpace?) :
    AbstractBaseAdapter<WorkSpaceListAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private var onItemClickListener: OnItemClickListener? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTextView: ZCCustomTextView = itemView.findViewById(R.id.workspace_list_item_name)
        val tickTextView: ZCCustomTextView = itemView.findViewById(R.id.workspace_list_item_tick)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun getItem(position: Int): ZCWorkSpace = workSpaceList[position]

    fun setCurrentWorkSpace(workSpace: ZCWorkSpace) {
        currentWorkSpace = workSpace
    }

    /**
     * The position argument is not read. Every row is rebound, so the old tick clears and the new
     * one appears.
     */
    fun updateCheckState(position: Int) {
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_for_workspace_list_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val workSpace = workSpaceList[position]
        holder.nameTextView.text = workSpace.name
        // INVISIBLE rather than GONE keeps the tick's space in the layout.
        holder.tickTextView.visibility = if (workSpace.workSpaceId == currentWorkSpace?.workSpaceId) View.VISIBLE else View.INVISIBLE
        // The position is read at click time, so it is current after moves. It is -1 once the row
        // is unbound.
        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = workSpaceList.size
}
