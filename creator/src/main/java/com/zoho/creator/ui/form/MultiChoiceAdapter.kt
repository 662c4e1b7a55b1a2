package com.zoho.creator.ui.form

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.TextView
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCFieldType

/**
 * The rows of a multi-choice list, each with a check box, matched to the selection by key. In a
 * multi-select sheet every check or uncheck is also told to the sheet, which keeps the selection
 * across searches; inline, the checked rows are the selection.
 */
class MultiChoiceAdapter private constructor(
    private val sheet: MultiSelectBottomSheetFragment?, context: Context, choices: MutableList<ZCChoice>,
    selChoices: List<ZCChoice>?, private val fieldType: ZCFieldType?, private val isInline: Boolean, private val formLayoutType: Int
) : ArrayAdapter<ZCChoice>(context, 0, choices) {

    var zcChoices: MutableList<ZCChoice> = choices
        private set
    private val checkedKeys = LinkedHashSet<String>()
    private val inflater = LayoutInflater.from(context)

    init {
        selChoices?.forEach { checkedKeys.add(it.key) }
    }

    fun setZCChoicesAndSelChoice(choices: List<ZCChoice>?, selChoices: List<ZCChoice>?) {
        val newChoices = ArrayList(choices ?: emptyList())
        zcChoices.clear()
        zcChoices.addAll(newChoices)
        checkedKeys.clear()
        selChoices?.forEach { checkedKeys.add(it.key) }
    }

    fun toggleChecked(position: Int) {
        val choice = zcChoices[position]
        setChecked(choice, !checkedKeys.contains(choice.key))
        notifyDataSetChanged()
    }

    private fun setChecked(choice: ZCChoice, checked: Boolean) {
        if (checked) {
            checkedKeys.add(choice.key)
            sheet?.setSearchedSelectedChoices(choice)
        } else {
            checkedKeys.remove(choice.key)
            sheet?.removeSelectedSearchedChoice(choice)
        }
    }

    fun selectAllChoices(choices: List<ZCChoice>?) {
        choices?.forEach { setChecked(it, true) }
        notifyDataSetChanged()
    }

    fun deSelectAllChoices(choices: List<ZCChoice>?) {
        ArrayList(choices ?: emptyList()).forEach { setChecked(it, false) }
        notifyDataSetChanged()
    }

    val isAllDisplayedChoicesSelected: Boolean
        get() = zcChoices.all { checkedKeys.contains(it.key) }

    /** The selection: the sheet's (kept across searches), or the checked rows in list order. */
    val selectedItems: ArrayList<ZCChoice>
        get() = if (sheet != null) ArrayList(sheet.searchedSelectedChoices) else ArrayList(zcChoices.filter { checkedKeys.contains(it.key) })

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: inflater.inflate(R.layout.choice_list_multiselect, parent, false)
        val choice = zcChoices[position]
        view.findViewById<TextView>(R.id.recText).text = choice.displayValue
        val checkBox = view.findViewById<CheckBox>(R.id.checkBox)
        checkBox.isChecked = checkedKeys.contains(choice.key)
        if (isInline && formLayoutType != 1) {
            view.findViewById<TextView>(R.id.recText).textSize = 14f
        }
        return view
    }

    override fun getItem(position: Int): ZCChoice = zcChoices[position]

    override fun getCount(): Int = zcChoices.size

    companion object {
        @JvmStatic
        fun getInstance(sheet: MultiSelectBottomSheetFragment?, context: Context?, choices: List<ZCChoice>?, selChoices: List<ZCChoice>?,
                        fieldType: ZCFieldType?, isInline: Boolean, formLayoutType: Int): MultiChoiceAdapter {
            val shown = ArrayList((choices ?: emptyList()).filter { !it.displayValue.isNullOrEmpty() })
            return MultiChoiceAdapter(sheet, context!!, shown, selChoices, fieldType, isInline, formLayoutType)
        }
    }
}
