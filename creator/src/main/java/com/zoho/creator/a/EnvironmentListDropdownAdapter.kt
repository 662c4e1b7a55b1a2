/*
 * A dropdown adapter that lists ZCEnvironment values for one ZCApplication. Each row is a single
 * ZCCustomTextView whose label comes from a string resource for that environment. Its opacity
 * shows whether the application has that environment: 0.8 when available, 0.5 otherwise.
 */
package com.zoho.creator.a

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.ui.base.ZCCustomTextView

class EnvironmentListDropdownAdapter(context: Context, private val zcApp: ZCApplication, private val items: List<ZCEnvironment>) : ArrayAdapter<ZCEnvironment>(context, 0, items) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Indexes the constructor list directly; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): ZCEnvironment {
        return items[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val environmentObj = getItem(position)
        // The safe cast turns a recycled view of another type into null, which leads to a fresh
        // inflate below.
        var reusableView = convertView as? ZCCustomTextView

        if(reusableView == null) {
            reusableView = inflater.inflate(R.layout.layout_for_single_text_view, parent, false) as ZCCustomTextView
            // The text colour is set only when a view is inflated; recycled views keep the colour
            // they already have.
            reusableView.setTextColor(ContextCompat.getColor(context, R.color.dashboard_environment_list_item_text_color))
        }
        // Alpha is set on every bind, because a recycled view still carries the alpha of the row
        // it last showed.
        if(zcApp.isEnvironmentAvailable(environmentObj)) {
            reusableView.alpha = 0.8f
        } else {
            reusableView.alpha = 0.5f
        }
        reusableView.text = getStringForEnvironment(environmentObj)
        return reusableView
    }

    private fun getStringForEnvironment(environmentObj: ZCEnvironment) : String {
        // The when covers all three enum constants without an else, so adding a constant makes
        // this fail to compile until it is handled.
        return when(environmentObj) {
            ZCEnvironment.DEVELOPMENT -> context.getString(R.string.ui_label_environment_development)
            ZCEnvironment.STAGE -> context.getString(R.string.ui_label_environment_stage)
            ZCEnvironment.PRODUCTION -> context.getString(R.string.ui_label_environment_production)
        }
    }
}
