/*
 * Flattens the visible sections and their visible components into one list of rows for the drawer,
 * and reports taps on section and component rows to one listener. Each row pairs a section with a
 * component, or with null for the section's header. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all branch on that null. The selected link name only changes how matching rows
 * are drawn.
 */
package com.zoho.creator.a.sectionlist

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.a.ApplicationDashboardUtil
import com.zoho.creator.a.R
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolderWithoutSwipe
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.ZCCustomTextView

/** The hamburger drawer's list: each section's name over its visible components, the open component marked. */
class HamburgerListAdapterKt(private val activity: Activity, sectionList: List<ZCSection>) : com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter<RecyclerView.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(section: ZCSection, component: ZCComponent)

        fun onSectionClick(section: ZCSection)
    }

    private var onItemClickListener: OnItemClickListener? = null
    private var selectedComponentLinkName: String? = null
    private var rows: List<Pair<ZCSection, ZCComponent?>> = rowsOf(sectionList)

    /**
     * Example: a visible section S with components A (shown) and B (hidden) gives the rows (S,
     * null) and (S, A). A hidden section adds no rows at all.
     */
    private fun rowsOf(sectionList: List<ZCSection>) = sectionList.filter { !it.isHidden }
        .flatMap { section -> listOf(section to null) + section.components.filter { !it.isComponentHidden }.map { section to it } }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    /**
     * This only rebuilds the rows. The caller must notify the adapter for the list to redraw, and
     * the same goes for setSelectedComponentLinkName.
     */
    fun setSectionList(sectionList: List<ZCSection>) {
        rows = rowsOf(sectionList)
    }

    fun setSelectedComponentLinkName(componentLinkName: String) {
        selectedComponentLinkName = componentLinkName
    }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = if (rows[position].second == null) 1 else 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 1) R.layout.list_header_sectionlist else R.layout.layout_for_component_list_item
        return CustomBaseViewHolderWithoutSwipe(LayoutInflater.from(activity).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (section, component) = rows[position]
        if (component == null) {
            holder.itemView.findViewById<ZCCustomTextView>(R.id.list_header_title_sectionlist).text = section.sectionName
            holder.itemView.setOnClickListener { onItemClickListener?.onSectionClick(section) }
            return
        }
        val iconTextView = holder.itemView.findViewById<ZCCustomTextView>(R.id.component_list_item_icon)
        // The first character of the name is set as text before the dashboard utility styles the
        // icon view; an empty name gives empty text.
        iconTextView.text = component.componentName.take(1)
        ApplicationDashboardUtil.setSectionOrComponentIconInTextView(activity, component, iconTextView)
        holder.itemView.findViewById<ZCCustomTextView>(R.id.component_list_item_name).text = component.componentName
        val isSelected = component.componentLinkName == selectedComponentLinkName
        // 0 is a transparent colour, which clears any highlight a recycled row may carry from a
        // previously selected component.
        holder.itemView.setBackgroundColor(if (isSelected) ContextCompat.getColor(activity, R.color.black_ripple_color) else 0)
        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(section, component) }
    }
}
