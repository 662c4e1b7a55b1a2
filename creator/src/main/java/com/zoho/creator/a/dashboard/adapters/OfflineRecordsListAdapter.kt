/*
 * Shows a list of ZCRecord entries as swipeable rows, with each record's primary and secondary
 * display rendered as HTML, a selection checkbox and a swipe menu holding one delete item.
 * Selection is kept per position in recsChecked, which starts false for every index. While
 * isDeleteEnabled is true, a row tap toggles that position and checkedItems collects the selected
 * records; otherwise the tap goes to onItemClickListener.onItemClick. Each holder builds its swipe
 * menu once, when it is created. Each bind then stores the current record on the menu's first
 * child, so that a swipe of type 3 can hand that record to onDeleteAction.
 */
package com.zoho.creator.a.dashboard.adapters

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.zoho.creator.a.R
import com.zoho.creator.customviews.customrecyclerview.AbstractSwipeMenuBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolder
import com.zoho.creator.customviews.customrecyclerview.SwipeMenuLayout
import com.zoho.creator.customviews.customrecyclerview.impl.SwipeMenuItemImpl
import com.zoho.creator.customviews.customrecyclerview.impl.SwipeMenuViewImpl
import com.zoho.creator.customviews.customrecyclerview.interfaces.SwipeMenuItem
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextStyle
import com.zoho.creator.ui.base.ZCCustomTextView

class OfflineRecordsListAdapter(private val activity: ZCBaseActivity, private val entries: List<ZCRecord>) :
        AbstractSwipeMenuBaseAdapter<CustomBaseViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(activity)
    /**
     * Pixels per dp, used to scale the 100dp start offset of the checkbox slide-in.
     */
    private val deviceScale: Float = activity.resources.displayMetrics.density
    var onItemClickListener: OnItemClickListener? = null
    var isDeleteEnabled: Boolean = false
    var isAnimationRunningForOffline: Boolean = false

    /**
     * The three properties above already produce JVM setters named setAnimationRunningForOffline,
     * setDeleteEnabled and setOnItemClickListener. Each explicit setter therefore needs a
     * different JVM name to avoid a signature clash.
     */
    @JvmName("setAnimationRunningForOfflineValue")
    fun setAnimationRunningForOffline(isAnimationRunning: Boolean) {
        isAnimationRunningForOffline = isAnimationRunning
    }

    @JvmName("setDeleteEnabledValue")
    fun setDeleteEnabled(isDeleteEnabled: Boolean) {
        this.isDeleteEnabled = isDeleteEnabled
    }

    @JvmName("setOnItemClickListenerValue")
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }


    /**
     * Keys run from 0 to entries.size - 1 and are filled once here. toggleChecked and checkedItems
     * unwrap with !!, so any position outside that range, or any later growth of entries, throws a
     * NullPointerException.
     */
    private val recsChecked: HashMap<Int, Boolean> = HashMap<Int, Boolean>().apply {
        for (i in entries.indices) {
            put(i, false)
        }
    }

    fun getItem(position: Int): ZCRecord = entries[position]

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): CustomBaseViewHolder {
        val view = inflater.inflate(R.layout.list_item_entry_offline, parent, false)
        val swipeMenuLayout = view as SwipeMenuLayout
        val holder = ViewHolder(view, swipeMenuLayout)

        holder.title = view.findViewById(R.id.list_item_entry_title)
        holder.checkbox = view.findViewById(R.id.failedcheckbox)
        holder.subtitle = view.findViewById(R.id.list_item_entry_summary)
        holder.swipeMenuLayout = view.findViewById(R.id.linearlayoutforlistitementry)
        holder.containerLayout = view.findViewById(R.id.list_item_content_parent_layout)

        // Size, style and background are set once per holder, not on every bind, because they do
        // not depend on the record.
        holder.title.setTextSize(16f)
        holder.subtitle.setTextSize(12f)
        holder.title.setTextStyle(ZCCustomTextStyle.NORMAL)
        holder.subtitle.setTextStyle(ZCCustomTextStyle.NORMAL)

        holder.swipeMenuLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.settings_offline_records_listing_item_bg_color))
        holder.containerLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.settings_offline_records_listing_item_bg_color))

        holder.swipeMenuLayout.setElevation(0f)
        holder.swipeMenuLayout.setMaxCardElevation(0f)
        holder.constructSwipeMenuLayout()

        holder.swipeMenuLayout.setOnSwipeMenuStateChangeListener(object : SwipeMenuLayout.OnSwipeMenuStateChangeListener {

            override fun onSwipeMenuStateChanged(state: Int) {
                // State 1 switches both layouts to the plain background colour. Every other state
                // restores the dark-mode-aware backgrounds.
                if (state == 1) {
                    holder.setShadowAndBg(false)
                } else {
                    holder.setShadowAndBg(true)
                }
            }

            override fun onSwiped(swipeType: Int) {
                // A full swipe of type 3 triggers the delete action for the record in the menu
                if (swipeType == 3) {
                    // Reads the record that setDataToSwipeMenuItem stored during the last bind, so
                    // the delete always refers to the row's current record. The !! throws if the
                    // layout has no right menu layout.
                    val menuItem = holder.swipeMenuLayout.mRightMenuLayout!!.getChildAt(0) as SwipeMenuItem<*>
                    onItemClickListener?.onDeleteAction(menuItem.getData() as ZCRecord)
                }
            }
        })

        return holder
    }


    override val childAdapterItemCount: Int
        get() = entries.size

    override fun onBindViewHolderForSwipeItem(holder: CustomBaseViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val item = getItem(position)
        // Null is passed to both display getters, and their results are parsed as HTML before
        // being shown.
        viewHolder.title.text = Html.fromHtml(item.getPrimaryDisplay(null))
        viewHolder.subtitle.text = Html.fromHtml(item.getSecondaryDisplay(null))

        // Applied on every bind because holders are recycled; a missing key reads as unchecked.
        viewHolder.checkbox.isChecked = recsChecked[position] ?: false
        if (isDeleteEnabled) {
            viewHolder.checkbox.visibility = View.VISIBLE
            if (isAnimationRunningForOffline) {
                val fromXPosition = viewHolder.checkbox.x.toInt()
                val fromYPosition = viewHolder.checkbox.y.toInt()
                // Slides the checkbox from 100dp right of its current x back to that x over 300
                // ms. For example, at density 2 with x = 40, it starts at 240px. The animation
                // replays on every bind while isAnimationRunningForOffline stays true.
                val animation = TranslateAnimation((fromXPosition + (100 * deviceScale)), fromXPosition.toFloat(), fromYPosition.toFloat(), fromYPosition.toFloat())
                animation.duration = 300
                animation.fillAfter = false
                viewHolder.checkbox.startAnimation(animation)
            }
        } else {
            viewHolder.checkbox.visibility = View.GONE
        }

        viewHolder.setDataToSwipeMenuItem(item)

        // A new listener is set on each bind and captures this bind's position and item. In delete
        // mode the tap only changes selection and never calls onItemClick.
        viewHolder.itemView.setOnClickListener {
            if (isDeleteEnabled) {
                toggleChecked(position)
            } else {
                onItemClickListener?.onItemClick(position, item)
            }
        }
    }


    fun toggleChecked(position: Int) {
        // notifyItemChanged rebinds the row, which is what makes the checkbox show the new value.
        recsChecked[position] = !recsChecked[position]!!
        notifyItemChanged(position)
    }

    val checkedItems: List<ZCRecord>
        get() {
            val checkedItemList = ArrayList<ZCRecord>()
            // Results come back in position order. For example, with three entries and positions 0
            // and 2 toggled on, the result is [entries[0], entries[2]].
            for (i in 0 until recsChecked.size) {
                if (recsChecked[i]!!) checkedItemList.add(entries[i])
            }
            return checkedItemList
        }

    /**
     * Every row uses a single view type.
     */
    override fun getItemViewTypeForContent(position: Int): Int = 0

    interface OnItemClickListener {
        fun onItemClick(position: Int, item: ZCRecord)
        fun onDeleteAction(item: ZCRecord)
    }

    private class ViewHolder(itemView: View, swipeMenuLayout: SwipeMenuLayout) :
            CustomBaseViewHolder(itemView, swipeMenuLayout) {

        lateinit var title: ZCCustomTextView
        lateinit var checkbox: CheckBox
        lateinit var subtitle: ZCCustomTextView
        lateinit var swipeMenuLayout: SwipeMenuLayout
        lateinit var containerLayout: RelativeLayout

        /**
         * Must run before the first bind, because setDataToSwipeMenuItem expects the delete item
         * to exist. The menu view goes in at child index 0 with swipe position 3 and swipe type 4.
         * It holds one centred delete label at least 50dp wide, for example 150px at density 3.
         */
        fun constructSwipeMenuLayout() {
            val deviceScale = itemView.context.resources.displayMetrics.density
            val swipeMenuView = SwipeMenuViewImpl(itemView.context).apply {
                background = ZCBaseUtilKt.getColorDrawableWithDarkModeSupport(itemView.context, R.color.black, R.color.fifteen_percent_white)
                setSwipeType(4)
                minimumWidth = (50 * deviceScale).toInt()
            }
            val lp = SwipeMenuLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            lp.setPositionForSwipe(3)

            swipeMenuLayout.addView(swipeMenuView, 0, lp)

            val deleteMenuItem = SwipeMenuItemImpl(itemView.context).apply {
                textView?.text = itemView.context.resources.getString(R.string.ui_label_delete)
                textView?.setTextSize(14f)
                textView?.minimumWidth = (50 * deviceScale).toInt()
                textView?.setPadding((5 * deviceScale).toInt(), 0, (5 * deviceScale).toInt(), 0)
                textView?.setTextColor(Color.WHITE)
                textView?.gravity = Gravity.CENTER
            }
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER
            }
            swipeMenuView.addView(deleteMenuItem, layoutParams)
        }

        /**
         * Requires the first child of mRightMenuLayout to be a SwipeMenuItemImpl, otherwise the
         * cast fails. onSwiped reads the same child back through getData.
         */
        fun setDataToSwipeMenuItem(record: ZCRecord) {
            (swipeMenuLayout.mRightMenuLayout?.getChildAt(0) as SwipeMenuItemImpl).setDataObj(record)
        }

        /**
         * True applies backgrounds that take separate dark-mode colours: fifteen percent white for
         * the swipe layout and eight percent white for the content. False applies the plain
         * listing colour to both layouts.
         */
        fun setShadowAndBg(mShadow: Boolean) {
            if(mShadow) {
                swipeMenuLayout.setBackground(ZCBaseUtilKt.getColorDrawableWithDarkModeSupport(itemView.context, R.color.settings_offline_records_listing_item_bg_color, R.color.fifteen_percent_white))
                containerLayout.setBackground(ZCBaseUtilKt.getColorDrawableWithDarkModeSupport(itemView.context, R.color.settings_offline_records_listing_item_bg_color, R.color.eight_percent_white))
            }else {
                swipeMenuLayout.setBackground(ColorDrawable(ContextCompat.getColor(itemView.context, R.color.settings_offline_records_listing_item_bg_color)))
                containerLayout.setBackground(ColorDrawable(ContextCompat.getColor(itemView.context, R.color.settings_offline_records_listing_item_bg_color)))
            }
        }

        /**
         * Tells the base holder that this row has a left swipe menu, no right menu, and no
         * dragging.
         */
        override fun isLeftSwipeMenuExists(): Boolean
            = true

        override fun isRightSwipeMenuExists(): Boolean
            = false

        override fun isDragEnabled(): Boolean
            = false

    }

}
