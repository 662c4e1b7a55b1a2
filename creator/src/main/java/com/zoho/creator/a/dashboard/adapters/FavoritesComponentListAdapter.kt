/*
 * Shows the favourite components in a swipeable list and hands taps and removal requests to one
 * listener. Each row is a SwipeMenuLayout built in onCreateContentViewHolder, with a right-hand
 * menu holding a single delete item. Tapping that item and swiping fully right both report
 * onRightSwipeMenuClicked with the row's current position and component.
 * onBindViewHolderForSwipeItem fills in the names and wires a tap on the content to onItemClick.
 * The adapter never changes favoritesList itself, so any removal the listener makes must also be
 * reported to the adapter.
 */
package com.zoho.creator.a.dashboard.adapters

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.zoho.creator.a.R
import com.zoho.creator.customviews.customrecyclerview.AbstractSwipeMenuBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolder
import com.zoho.creator.customviews.customrecyclerview.SwipeMenuLayout
import com.zoho.creator.customviews.customrecyclerview.impl.SwipeMenuItemImpl
import com.zoho.creator.customviews.customrecyclerview.impl.SwipeMenuViewImpl
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.ZCCustomTextView

/**
 * The favourite components: each with its application's name (the owner shown when it is not the
 * user's own); a tap opens it, a swipe to the right-hand menu removes it.
 */
class FavoritesComponentListAdapter(private val activity: Activity, private val favoritesList: MutableList<ZCComponent>,
                                    private val appOwner: String?) : AbstractSwipeMenuBaseAdapter<FavoritesComponentListAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(component: ZCComponent)

        fun onRightSwipeMenuClicked(pos: Int, component: ZCComponent)
    }

    private var itemClickListener: OnItemClickListener? = null

    fun setItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    override val childAdapterItemCount: Int
        get() = favoritesList.size

    override fun getItemViewTypeForContent(position: Int) = 0

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The layout's root must be a SwipeMenuLayout, or this cast throws a ClassCastException.
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_for_favorite_component_item, parent, false) as SwipeMenuLayout
        val holder = ViewHolder(view)
        val swipeMenuView = SwipeMenuViewImpl(activity)
        swipeMenuView.setBackgroundColor(Color.parseColor("#E53935"))
        val menuParams = SwipeMenuLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        menuParams.setPositionForSwipe(SwipeMenuLayout.RIGHT_MENU)
        // Index 0 puts the menu before the row's content, and RIGHT_MENU on its layout params
        // places it on the right-hand side.
        view.addView(swipeMenuView, 0, menuParams)
        val removeItem = SwipeMenuItemImpl(activity)
        removeItem.textView.text = activity.getString(R.string.ui_label_delete)
        removeItem.textView.setTextColor(Color.WHITE)
        removeItem.textView.gravity = Gravity.CENTER
        // Padding is in pixels, so the menu item's width varies with screen density.
        removeItem.setPadding(40, 0, 40, 0)
        swipeMenuView.addView(removeItem, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        swipeMenuView.registerSwipeMenuItemClickListener(object : com.zoho.creator.customviews.customrecyclerview.interfaces.SwipeMenuView.OnSwipeMenuViewClick {
            override fun onSwipeMenuItemClick(swipeMenuView: com.zoho.creator.customviews.customrecyclerview.interfaces.SwipeMenuView,
                                              swipeMenuItem: com.zoho.creator.customviews.customrecyclerview.interfaces.SwipeMenuItem<*>) {
                // The position is read when the click happens, not when the row was bound, so it
                // reflects any moves and removals since then. It is -1 when the row is no longer
                // bound, and the check skips that case.
                val position = holder.bindingAdapterPosition
                if (position >= 0) itemClickListener?.onRightSwipeMenuClicked(position, favoritesList[position])
            }
        })
        view.setOnSwipeMenuStateChangeListener(object : SwipeMenuLayout.OnSwipeMenuStateChangeListener {
            override fun onSwipeMenuStateChanged(state: Int) {}

            // A swipe carried all the way to the right menu counts as a delete request, the same
            // as tapping the item.
            override fun onSwiped(swipeType: Int) {
                val position = holder.bindingAdapterPosition
                if (swipeType == SwipeMenuLayout.RIGHT_MENU && position >= 0) {
                    itemClickListener?.onRightSwipeMenuClicked(position, favoritesList[position])
                }
            }
        })
        return holder
    }

    override fun onBindViewHolderForSwipeItem(holder: ViewHolder, position: Int) {
        val component = favoritesList[position]
        holder.componentNameTextView.text = component.componentName
        val application = component.zcApp
        // Example: with appOwner "ownerA", a component owned by "ownerB" in app "CRM" shows "CRM ·
        // ownerB". A null appOwner always shows just the app name.
        holder.appNameTextView.text = if (appOwner == null || component.appOwner == appOwner) {
            application?.appName
        } else {
            application?.appName + " · " + component.appOwner
        }
        // The listener is set again on every bind, because a recycled row would otherwise keep the
        // previous component's closure.
        holder.contentLayout.setOnClickListener { itemClickListener?.onItemClick(component) }
    }

    class ViewHolder(view: SwipeMenuLayout) : CustomBaseViewHolder(view, view) {
        val contentLayout: View = view.findViewById(R.id.favorite_component_item_content)
        val componentNameTextView: ZCCustomTextView = view.findViewById(R.id.favorite_component_item_name)
        val appNameTextView: ZCCustomTextView = view.findViewById(R.id.favorite_component_item_app_name)

        override fun isRightSwipeMenuExists() = true
    }
}
