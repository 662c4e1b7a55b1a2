/*
 * Turns a list of section holders into header and component rows for a one-column list, and
 * reports taps on either kind to one listener. rows is derived from dataHolderList, so
 * setSectionList replaces both together. setSectionList does not notify, so the caller must
 * refresh the adapter afterwards. Section and component rows use different layouts, chosen by
 * getItemViewType.
 */
package com.zoho.creator.a.sectionlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.a.ApplicationDashboardUtil
import com.zoho.creator.a.R
import com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolderWithoutSwipe
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.ZCCustomTextView

/** The one-column section list: each section's name over its components; a tap on a component opens it. */
class OneColumnComponentsListAdapter(private val context: Context, private var dataHolderList: MutableList<DataHolder>,
                                     private val isCardLayout: Boolean) : AbstractBaseAdapter<RecyclerView.ViewHolder>() {

    /** A section with the components shown under it. */
    class DataHolder(val section: ZCSection, val components: List<ZCComponent>)

    interface OnItemClickListener {
        fun onComponentClick(section: ZCSection, component: ZCComponent)

        fun onSectionClick(section: ZCSection)
    }

    private var itemClickListener: OnItemClickListener? = null
    private var rows: List<Pair<DataHolder, ZCComponent?>> = rowsOf(dataHolderList)

    /**
     * Example: holder S1 with components A and B, and holder S2 with none, give the rows (S1,
     * null), (S1, A), (S1, B) and (S2, null). Nothing is filtered, so a section without components
     * still gets a header.
     */
    private fun rowsOf(list: List<DataHolder>) = list.flatMap { holder -> listOf(holder to null) + holder.components.map { holder to it } }

    fun setItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    fun setSectionList(list: MutableList<DataHolder>) {
        dataHolderList = list
        rows = rowsOf(list)
    }


    override fun getItemCount() = rows.size

    /**
     * SECTION and COMPONENT must stay different, since onCreateViewHolder picks the header layout
     * by this value and onBindViewHolder expects the matching views.
     */
    override fun getItemViewType(position: Int) = if (rows[position].second == null) SECTION else COMPONENT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == SECTION) R.layout.list_header_sectionlist else R.layout.layout_for_component_list_item
        return CustomBaseViewHolderWithoutSwipe(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (dataHolder, component) = rows[position]
        if (component == null) {
            holder.itemView.findViewById<ZCCustomTextView>(R.id.list_header_title_sectionlist).text = dataHolder.section.sectionName
            holder.itemView.setOnClickListener { itemClickListener?.onSectionClick(dataHolder.section) }
        } else {
            val iconTextView = holder.itemView.findViewById<ZCCustomTextView>(R.id.component_list_item_icon)
            // An empty component name gives empty icon text, because take(1) on an empty string
            // returns it unchanged.
            iconTextView.text = component.componentName.take(1)
            ApplicationDashboardUtil.setSectionOrComponentIconInTextView(context, component, iconTextView)
            holder.itemView.findViewById<ZCCustomTextView>(R.id.component_list_item_name).text = component.componentName
            holder.itemView.setOnClickListener { itemClickListener?.onComponentClick(dataHolder.section, component) }
        }
        // Set on every bind, so a recycled view whose visibility was changed elsewhere is shown
        // again.
        holder.itemView.visibility = View.VISIBLE
    }

    private companion object {
        const val SECTION = 1
        const val COMPONENT = 2
    }
}
