/*
 * Fills each row of a field's options dialog from a ValueAndIconPair. It reuses convertView when
 * the list hands one back and inflates a row only otherwise.
 */
package com.zoho.creator.ui.form

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.zoho.creator.ui.base.ZCCustomTextView

/** The rows of a field's options dialog: an icon glyph and a label each. */
class AlertDialogListviewAdapter(private val activity: Activity, private val items: List<ValueAndIconPair>) :
    ArrayAdapter<ValueAndIconPair>(activity, 0, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: activity.layoutInflater.inflate(R.layout.alert_dialog_list_item, parent, false)
        val item = items[position]
        val icon = view.findViewById<ZCCustomTextView>(R.id.alertDialogItemIcon)
        // The icon string is shown as a font glyph, so the view is switched to its icon font
        // before its text is set.
        icon.setFontIcon(true)
        icon.text = item.icon
        view.findViewById<ZCCustomTextView>(R.id.alertDialogItemText).text = item.value
        return view
    }
}
