/*
 * RecyclerView adapter that draws each section as a card with a header and a vertical list of
 * component rows built in code rather than inflated. Rows are reused across cards: when a card
 * needs fewer rows, the extra ones are detached and kept in a shared pool of soft references. When
 * a card needs more rows, pooled ones are reattached first and only the remainder are newly built.
 * Binding sets the card padding, fills each row's icon and title, and routes row clicks to the
 * listener. setSectionList replaces the backing list's contents and makes no notify call itself.
 */
package com.zoho.creator.a.sectionlist

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.a.ApplicationDashboardUtil
import com.zoho.creator.a.R
import com.zoho.creator.a.sectionlist.OneColumnComponentsListAdapter.DataHolder
import com.zoho.creator.a.sectionlist.OneColumnComponentsListAdapter.OnItemClickListener
import com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolderWithoutSwipe
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.ZCCustomTextView
import java.lang.ref.SoftReference

class OneColumnComponentsListNewCardLayoutAdapter(
    private val context: Context,
    private val adapterDataHolderList: MutableList<DataHolder>
) : AbstractBaseAdapter<RecyclerView.ViewHolder>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Screen density, used to turn dp into pixels; for example, 8dp at density 2.0 becomes 16px.
     */
    private val deviceScale = context.resources.displayMetrics.density

    /**
     * One pool shared by every card, so a row detached from one card can be reattached to another.
     * Because these are soft references, the system may clear a row under memory pressure; get()
     * then returns null and that entry is discarded.
     */
    private val scrapViews: ArrayList<SoftReference<View>> = ArrayList()

    /**
     * While this is null, row clicks do nothing.
     */
    private var itemClickListener: OnItemClickListener? = null

    fun setItemClickListener(itemClickListener: OnItemClickListener?) {
        this.itemClickListener = itemClickListener
    }

    private class ViewHolder(itemView: View) : CustomBaseViewHolderWithoutSwipe(itemView) {
        val sectionHeaderView: ZCCustomTextView
        val componentListParentLayout: LinearLayout

        init {
            sectionHeaderView = itemView.findViewById(R.id.section_list_header_text_view)
            componentListParentLayout = itemView.findViewById(R.id.section_list_item_parent_layout)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemLayoutIdToUse = R.layout.layout_for_section_list_card_item
        val itemView = layoutInflater.inflate(itemLayoutIdToUse, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is ViewHolder) {
            // Only the last card gets an 8dp bottom padding; every other card gets 0. Checking
            // paddingBottom first skips redundant setPadding calls when a recycled holder is bound
            // to a card of the same kind again.
            if (position == adapterDataHolderList.size - 1) {
                //Check if padding was already set.
                if (viewHolder.itemView.paddingBottom == 0) {
                    viewHolder.itemView.setPadding((8 * deviceScale).toInt(), (8 * deviceScale).toInt(), (8 * deviceScale).toInt(), (8 * deviceScale).toInt())
                }
            } else if (viewHolder.itemView.paddingBottom > 0) {
                viewHolder.itemView.setPadding((8 * deviceScale).toInt(), (8 * deviceScale).toInt(), (8 * deviceScale).toInt(), 0)
            }
            val dataHolder = adapterDataHolderList[position]
            val section = dataHolder.section
            val componentList = dataHolder.components
            val sectionViewHolder = viewHolder as ViewHolder
            // This must run before the loop, because the loop expects exactly componentList.size
            // child rows to exist.
            checkAndAddViews(sectionViewHolder.componentListParentLayout, componentList.size)
            sectionViewHolder.sectionHeaderView.text = section.getSectionName()
            for (i in componentList.indices) {
                val component = componentList[i]
                // These casts depend on the row shape from constructAndAddViewForItem: a ViewGroup
                // with the icon at index 0 and the title at index 1.
                val listItemLayout = sectionViewHolder.componentListParentLayout.getChildAt(i) as ViewGroup
                val listItemIcon = listItemLayout.getChildAt(0) as ZCCustomTextView
                val listItemTitle = listItemLayout.getChildAt(1) as ZCCustomTextView
                ApplicationDashboardUtil.setSectionOrComponentIconInTextView(context, component, listItemIcon)
                listItemTitle.text = component.getComponentName()
                // The listener is read at click time, so setting it after binding still takes
                // effect.
                listItemLayout.setOnClickListener { itemClickListener?.onComponentClick(section, component) }
            }
        }
    }

    override fun getItemCount() = adapterDataHolderList.size

    /**
     * Makes the layout hold exactly requiredCount rows. Example: a layout has 2 rows,
     * requiredCount is 5, and the pool has one live entry and one cleared entry. Both entries are
     * removed, one row is added (3), and then 2 new rows are built. With requiredCount 0, every
     * row moves into the pool.
     */
    private fun checkAndAddViews(layout: LinearLayout, requiredCount: Int) {
        val currentChildCount = layout.childCount
        if (currentChildCount < requiredCount) {
            for (i in scrapViews.size - 1 downTo 0) {
                val softReference = scrapViews.removeAt(i)
                val view = softReference.get()
                if (view != null) {
                    layout.addView(view)
                }
                // Stopping here leaves the remaining pooled rows available for other cards.
                if (layout.childCount == requiredCount) {
                    break
                }
            }
            if (layout.childCount < requiredCount) {
                // The range is computed once at loop start, so exactly the missing number of rows
                // is built.
                for (i in layout.childCount until requiredCount) {
                    constructAndAddViewForItem(layout)
                }
            }
        } else if (currentChildCount > requiredCount) {
            // Removing from the end keeps the rows below requiredCount at their indices.
            for (i in layout.childCount - 1 downTo requiredCount) {
                val removedView = layout.getChildAt(i)
                layout.removeView(removedView)
                scrapViews.add(SoftReference(removedView))
            }
        }
    }

    /**
     * Builds one row: a 21sp icon text view, then a 16sp title that ellipsizes at the end, with a
     * 25dp gap between them. The row has 17dp side and 8dp vertical padding and a 48dp minimum
     * height.
     */
    private fun constructAndAddViewForItem(layout: LinearLayout) {
        val listItemIcon = ZCCustomTextView(context, null)
        listItemIcon.setTextColor(ContextCompat.getColor(context, R.color.sectionlist_item_icon_text_color))
        listItemIcon.textSize = 21f
        listItemIcon.gravity = Gravity.CENTER_VERTICAL
        val iconLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        iconLayoutParams.gravity = Gravity.CENTER_VERTICAL
        val listItemTitle = ZCCustomTextView(context, null)
        listItemTitle.setTextColor(ContextCompat.getColor(context, R.color.sectionlist_item_title_text_color))
        listItemTitle.textSize = 16f
        listItemTitle.ellipsize = TextUtils.TruncateAt.END
        listItemTitle.gravity = Gravity.CENTER_VERTICAL
        val titleLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        titleLayoutParams.marginStart = (25 * deviceScale).toInt()
        titleLayoutParams.gravity = Gravity.CENTER_VERTICAL
        val itemParentLayout = LinearLayout(context)
        itemParentLayout.setPadding((17 * deviceScale).toInt(), (8 * deviceScale).toInt(), (17 * deviceScale).toInt(), (8 * deviceScale).toInt())
        itemParentLayout.orientation = LinearLayout.HORIZONTAL
        itemParentLayout.minimumHeight = (48 * deviceScale).toInt()
        itemParentLayout.addView(listItemIcon, iconLayoutParams)
        itemParentLayout.addView(listItemTitle, titleLayoutParams)
        val itemLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val stateListDrawable = StateListDrawable()
        // Only the pressed state has a drawable, so in every other state the row shows no
        // background.
        stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(ContextCompat.getColor(context, R.color.sectionlist_one_column_card_layout_item_ripple_color)))
        itemParentLayout.background = stateListDrawable
        layout.addView(itemParentLayout, itemLayoutParams)
    }

    fun setSectionList(dataHolderList: List<DataHolder>) {
        // List equality compares contents, so an equal list skips the copy. Passing the backing
        // list itself is also skipped; otherwise clear() would empty it before addAll.
        if (adapterDataHolderList != dataHolderList) {
            adapterDataHolderList.clear()
            adapterDataHolderList.addAll(dataHolderList)
        }
    }

}
