/*
 * Lists components with their count of offline or failed entries shown as a badge, and forwards a
 * tap on a row to one listener. The map given to the constructor is copied once into a list of
 * entries. Rows therefore follow the map's iteration order, and later changes to the map are not
 * seen.
 */
package com.zoho.creator.a.dashboard.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.a.R
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolderWithoutSwipe
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.ZCCustomTextView

/** The components with offline or failed entries: each with its number of entries; a tap opens them. */
class OfflineComponentListAdapter(private val activity: Activity, componentsMap: Map<ZCComponent, Int>, private val isFailedEntries: Boolean) :
    com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter<RecyclerView.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(component: ZCComponent)
    }

    private val entries = componentsMap.entries.toList()
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun getItemCount() = entries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        CustomBaseViewHolderWithoutSwipe(LayoutInflater.from(activity).inflate(R.layout.layout_for_component_list_item, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (component, count) = entries[position]
        // Here the view with the icon id carries the entry count, not an icon.
        val countTextView = holder.itemView.findViewById<ZCCustomTextView>(R.id.component_list_item_icon)
        countTextView.text = count.toString()
        // Only the badge background depends on isFailedEntries; the text and click handling are
        // the same for both lists.
        countTextView.background = ContextCompat.getDrawable(activity, if (isFailedEntries) R.drawable.bg_falied_entries_batch_icon else R.drawable.bg_offline_batch_icon)
        holder.itemView.findViewById<ZCCustomTextView>(R.id.component_list_item_name).text = component.componentName
        // Set again on every bind, so a recycled row opens its new component.
        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(component) }
    }
}
