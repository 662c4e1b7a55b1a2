/*
 * Lists components as single-choice rows, showing each name with a tick on the chosen one. toggle
 * changes the choice and redraws the list, and getSelectedComponent reads the result back. At most
 * one component is chosen at a time, and none may be chosen.
 */
package com.zoho.creator.a

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.ZCCustomTextView

/** Components to choose one from (a shortcut's target): each row's name, the chosen one ticked. */
class AdapterForChooseComponentForAppShortcuts(private val activity: Activity, private val componentList: List<ZCComponent>,
                                               private var selectedComponent: ZCComponent?) : BaseAdapter() {

    /** Chooses the row's component (or un-chooses it when it was chosen). */
    fun toggle(position: Int) {
        val component = componentList[position]
        // Tapping the chosen row clears the choice, and tapping any other row replaces it.
        selectedComponent = if (isSelected(component)) null else component
        notifyDataSetChanged()
    }

    fun getSelectedComponent(): ZCComponent? = selectedComponent

    /**
     * Components match by owner, application link name and component link name, not by reference,
     * so a component built elsewhere still shows as chosen.
     */
    private fun isSelected(component: ZCComponent) = selectedComponent?.let {
        it.appOwner == component.appOwner && it.appLinkName == component.appLinkName && it.componentLinkName == component.componentLinkName
    } ?: false

    override fun getCount() = componentList.size

    override fun getItem(position: Int) = componentList[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Recycled row views are reused, so both the name and the tick are set again on every
        // call.
        val view = convertView ?: LayoutInflater.from(activity).inflate(R.layout.layout_for_choose_component_item, parent, false)
        val component = componentList[position]
        view.findViewById<ZCCustomTextView>(R.id.choose_component_item_name).text = component.componentName
        // INVISIBLE rather than GONE keeps the tick's space, so names line up whether or not a row
        // is ticked.
        view.findViewById<View>(R.id.choose_component_item_tick).visibility = if (isSelected(component)) View.VISIBLE else View.INVISIBLE
        return view
    }
}
