/*
 * Drives a RecyclerView strip of bottom-bar tabs whose items may be sections or components of an
 * app. The constructor fixes a theme text color and a minimum tab width from the screen width and
 * the initial list size. onCreateViewHolder applies that width, and onBindViewHolder writes each
 * tab's name, icon and colors, marking as selected the tab whose link name equals
 * selectedIndexUniqueKey. Clicks go, with the bound item, to the listener set through
 * setOnItemClickListener, and getItemPosition maps a link name back to a list index.
 */
package com.zoho.creator.a.sectionlist

import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.a.ApplicationDashboardUtil
import com.zoho.creator.a.R
import com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolderWithoutSwipe
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.ZCBaseUtilKt

/**
 * Adapter for showing sections/component in the bottom bar using a
 * scrolling layout.
 */
class BottomBarWithScrollingLayoutAdapter<T : Any> constructor(
    private val activity: AppCompatActivity, 
    zcApp: ZCApplication, 
    private var itemList: List<T>
) : AbstractBaseAdapter<RecyclerView.ViewHolder>() {
    
    private val layoutInflater: LayoutInflater = LayoutInflater.from(activity)
    /**
     * Link name of the selected tab, matched against the section or component link name in
     * onBindViewHolder; changing it restyles tabs only when they are rebound.
     */
    var selectedIndexUniqueKey: String = ""
    private val themeTextColor: Int
    private var onItemClickListener: OnItemClickListener<T>? = null
    
    /**
     * Computed once from the constructor's list size, so later calls to setItemsForAdapter do not
     * change it.
     */
    private val minimumItemWidth: Int

    init {
        themeTextColor = ZCBaseUtilKt.getThemeTextColor(zcApp.themeColor, activity)
        
        // Get screen width to determine minimum item width
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        val screenWidth = metrics.widthPixels
        
        // With more than four items each tab is at least two ninths of the screen wide, so about
        // four and a half fit and the strip scrolls; e.g. 1080 px gives 240 px. Otherwise the
        // screen is split evenly, e.g. 3 items on 1080 px give 360 px each. Integer division drops
        // the remainder.
        minimumItemWidth = if (itemList.size > 4) {
            (screenWidth * 2) / 9
        } else {
            screenWidth / itemList.size
        }
    }

    /**
     * Sets item list for the adapter
     */
    fun setItemsForAdapter(items: List<T>) {
        // Only swaps the list reference; no change notification is sent here and minimumItemWidth
        // is not recomputed.
        this.itemList = items
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener<T>?) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Returns the position of item with given link name
     */
    fun getItemPosition(compLinkName: String): Int {
        // Scans in list order and returns the first match; it stops with -1 at the first item that
        // is neither a ZCSection nor a ZCComponent, so later items are not checked.
        for (position in itemList.indices) {
            val item = itemList[position]
            
            if (item is ZCSection) {
                val section = item as ZCSection
                if (section.sectionLinkName == compLinkName) {
                    return position
                }
            } else if (item is ZCComponent) {
                val component = item as ZCComponent
                if (component.componentLinkName == compLinkName) {
                    return position
                }
            } else {
                return -1
            }
        }
        return -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(
            R.layout.layout_for_tabs_in_sectionsastab, 
            parent, 
            false
        )
        
        val viewHolder = ViewHolder(view as LinearLayout)
        
        // Let the item view wrap its content
        view.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        
        // Set background for ripple effect
        view.background = ZCBaseUtilKt.getDrawableWithDarkModeSupport(
            activity, 
            R.drawable.bottom_bar_ripple_background, 
            R.color.twelve_percent_white
        )
        
        // Center horizontally
        view.gravity = Gravity.CENTER_HORIZONTAL
        // A WRAP_CONTENT width plus this minimum means a tab is never narrower than
        // minimumItemWidth but grows when its label needs more room.
        view.minimumWidth = minimumItemWidth
        
        // Center align text
        viewHolder.nameTextView.gravity = Gravity.CENTER_HORIZONTAL
        viewHolder.iconTextView.gravity = Gravity.CENTER_HORIZONTAL
        
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        // Holders are recycled, so every property set below, including both color branches and the
        // click listener, is rewritten on each bind to clear the previous item's state.
        val item = itemList[position]
        
        // Set icon
        ApplicationDashboardUtil.setSectionOrComponentIconInTextView(activity, item, viewHolder.iconTextView)
        
        var itemUniqueKey = ""
        
        // Set name
        if (item is ZCSection) {
            val section = item as ZCSection
            viewHolder.nameTextView.text = section.sectionName
            itemUniqueKey = section.sectionLinkName ?: ""
        } else if (item is ZCComponent) {
            val component = item as ZCComponent
            viewHolder.nameTextView.text = component.componentName
            itemUniqueKey = component.componentLinkName
        }
        
        // Apply styling based on selection state
        if (itemUniqueKey == selectedIndexUniqueKey) {
            // Selected item styling - theme color
            viewHolder.nameTextView.setTextColor(themeTextColor)
            viewHolder.iconTextView.setTextColor(themeTextColor)
            // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the value from being
            // scaled again.
            viewHolder.nameTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, 
                activity.resources.getDimension(R.dimen.seleceted_bottom_bar_textsize)
            )
        } else {
            // Non-selected item styling
            viewHolder.nameTextView.setTextColor(
                ContextCompat.getColor(activity, R.color.bottom_bar_text_color)
            )
            viewHolder.iconTextView.setTextColor(
                ContextCompat.getColor(activity, R.color.bottom_bar_text_icon_color_)
            )
            viewHolder.nameTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, 
                activity.resources.getDimension(R.dimen.bottom_bar_fixed_textsize)
            )
        }
        
        // Set click listener
        viewHolder.itemView.setOnClickListener {
            // The lambda captures the item bound at this position, and the safe call means clicks
            // do nothing until a listener is set.
            onItemClickListener?.onItemClick(item)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * ViewHolder class for individual items in the bottom bar
     */
    private class ViewHolder constructor(itemView: View) : CustomBaseViewHolderWithoutSwipe(itemView) {
        /**
         * Both views are looked up once per holder from the inflated tab layout and reused on
         * every bind.
         */
        val nameTextView: TextView = itemView.findViewById(R.id.textViewSecAsTab)
        val iconTextView: TextView = itemView.findViewById(R.id.textViewSecIcon)
    }

    /**
     * Interface for handling item click events
     */
    interface OnItemClickListener<T> {
        /**
         * Called when an item is clicked
         * @param item The clicked item
         */
        fun onItemClick(item: T)
    }
}
