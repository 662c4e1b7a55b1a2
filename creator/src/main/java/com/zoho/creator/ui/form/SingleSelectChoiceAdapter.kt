package com.zoho.creator.ui.form

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * The rows of the full-screen choice picker. The picked choice is the activity's
 * searchedSelectedChoices, which a toggle sets (or clears when the picked row is tapped again);
 * with hideSelection the rows show no radio button.
 */
class SingleSelectChoiceAdapter(
    private val activity: SingleSelectChoiceActivity, choices: MutableList<ZCChoice>, selChoice: ZCChoice?,
    private val formLayoutType: Int, private val hideSelection: Boolean,
    // Rows of its own: a search or a next page loads the value's choices in the background.
    private val zcChoices: MutableList<ZCChoice> = ArrayList(choices)
) : ArrayAdapter<ZCChoice>(activity, 0, zcChoices) {

    private var selectedKey: String? = selChoice?.key
    private val inflater = LayoutInflater.from(activity)

    fun setZCChoicesAndSelChoice(choices: List<ZCChoice>?, selChoice: ZCChoice?) {
        zcChoices.clear()
        choices?.let { zcChoices.addAll(it) }
        selectedKey = selChoice?.key
    }

    fun toggleChecked(position: Int) {
        val choice = zcChoices[position]
        selectedKey = if (selectedKey == choice.key) null else choice.key
        activity.searchedSelectedChoices = if (selectedKey == null) null else choice
        notifyDataSetChanged()
    }

    override fun getCount(): Int = zcChoices.size

    override fun getItem(position: Int): ZCChoice? = zcChoices.getOrNull(position)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: inflater.inflate(R.layout.choice_list_singleselect, parent, false)
        val choice = zcChoices[position]
        view.findViewById<TextView>(R.id.recText).text = choice.displayValue
        view.findViewById<View>(R.id.divider_for_other_choice).visibility = View.GONE
        val radioButton = view.findViewById<RadioButton>(R.id.radioButton)
        val checked = choice.key == selectedKey
        radioButton.visibility = if (hideSelection) View.GONE else View.VISIBLE
        radioButton.isChecked = checked
        val item = view.findViewById<LinearLayout>(R.id.choice_item)
        if (hideSelection && checked) {
            item.setBackgroundColor(ZCBaseUtil.getColorWithAlpha(ZCBaseUtil.getThemeColor(activity), 0.15f))
        } else {
            item.setBackgroundColor(context.resources.getColor(R.color.transparent))
        }
        if (formLayoutType == 2 || formLayoutType == 3) {
            view.findViewById<TextView>(R.id.recText).textSize = 14f
        }
        return view
    }
}
