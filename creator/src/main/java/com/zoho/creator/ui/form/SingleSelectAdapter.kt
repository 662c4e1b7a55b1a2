/*
 * Adapts form choices for a single-choice field, dropping choices with empty display text unless
 * they are the current selection. A map from choice to checked flag records the selection.
 * setZCChoicesAndSelChoice rebuilds the map, toggleChecked and deselectOtherChoice change it, and
 * checkedItem reads it. getView styles each row by inline mode, form layout type and field type;
 * the field type picks between a radio button and a highlighted row. Instances come from
 * getInstance, which filters the choices first.
 */
package com.zoho.creator.ui.form

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * Private, so instances are built through getInstance; choices must be non-null because
 * ArrayAdapter receives choices!!.
 */
class SingleSelectAdapter private constructor(
    context: Context, choices: MutableList<ZCChoice>?, selChoice: ZCChoice?,
    isCRM: Boolean, fieldType: ZCFieldType?, isInline: Boolean, formLayoutType: Int
) : ArrayAdapter<ZCChoice>(context, 0, choices!!) {
    private var zcChoices: MutableList<ZCChoice>? = choices
    private var selChoice: ZCChoice? = selChoice
    /**
     * Keyed by choice object: one entry per current choice plus a null key, which the !! lookups
     * rely on.
     */
    private val checkedChoice: HashMap<ZCChoice?, Boolean> = HashMap()
    private val isCRM: Boolean
    private val fieldType: ZCFieldType?
    private var isInline: Boolean = isInline
    private var formLayoutType: Int
    private val inflater: LayoutInflater

    override fun getCount(): Int {
        return zcChoices!!.size
    }

    /**
     * Filters the new choices, refills the list and rebuilds the checked map so only choices whose
     * key equals selChoice's key are checked; it does not call notifyDataSetChanged.
     */
    fun setZCChoicesAndSelChoice(choices: List<ZCChoice>?, selChoice: ZCChoice?) {
        val lZCChoices = removeEmptyChoices(choices, selChoice)
        // Refill the existing list in place so the list held by ArrayAdapter stays the same instance
        if (zcChoices != null && zcChoices !== lZCChoices) {
            zcChoices!!.clear()
            zcChoices!!.addAll(lZCChoices)
        } else {
            zcChoices = lZCChoices
        }
        this.selChoice = selChoice
        checkedChoice.clear()
        // A null key maps to false, so a lookup for a null choice reads false.
        checkedChoice[null] = false
        for (i in lZCChoices.indices) {
            checkedChoice[lZCChoices[i]] = selChoice != null && lZCChoices[i].getKey().equals(selChoice.getKey())
        }
    }

    /**
     * Unchecks every other choice and flips the one at position, so a second tap on the selected
     * row clears the selection.
     */
    fun toggleChecked(position: Int) {
        for (i in zcChoices!!.indices) {
            if (zcChoices!![i] != zcChoices!![position] && checkedChoice[zcChoices!![i]]!!) {
                checkedChoice[zcChoices!![i]] = false
            }
        }
        checkedChoice[zcChoices!![position]] = !checkedChoice[zcChoices!![position]]!!
        notifyDataSetChanged()
    }

    /**
     * Unchecks any row whose key is the allow-other-choice key, leaving other selections as they
     * are.
     */
    fun deselectOtherChoice() {
        for (i in zcChoices!!.indices) {
            if (zcChoices!![i].getKey() == ZCRecordValue.Companion.getAllowOtherChoiceKey()) {
                if (checkedChoice[zcChoices!![i]]!!) {
                    checkedChoice[zcChoices!![i]] = false
                }
            }
        }
        notifyDataSetChanged()
    }

    val checkedItem: ZCChoice?
        get() {
            for (i in zcChoices!!.indices) {
                if (checkedChoice[zcChoices!![i]]!!) {
                    return zcChoices!![i]
                }
            }
            return null
        }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val divider: View
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.choice_list_singleselect, null)
        }
        divider = convertView!!.findViewById<View>(R.id.divider_for_other_choice)
        val choiceItem = convertView.findViewById<View>(R.id.choice_item) as LinearLayout
        val choiceName = convertView.findViewById<View>(R.id.recText) as TextView
        choiceName.text = zcChoices!![position].getDisplayValue()
        val radioBtn = convertView.findViewById<View>(R.id.radioButton) as RadioButton
        val isCheckedCurrChoice = checkedChoice[zcChoices!![position]]
        // Outside inline mode the other-choice row gets a divider and 8dp top and bottom margins,
        // and is hidden entirely once checked.
        if (!isInline) {
            if (zcChoices!![position].getKey() == ZCRecordValue.Companion.getAllowOtherChoiceKey()) {
                divider.visibility = View.VISIBLE
                val params = choiceItem.layoutParams as LinearLayout.LayoutParams
                params.setMargins(0, ZCBaseUtil.dp2px(8, context), 0, ZCBaseUtil.dp2px(8, context))
            } else {
                divider.visibility = View.GONE
                val params = choiceItem.layoutParams as LinearLayout.LayoutParams
                params.setMargins(0, 0, 0, 0)
            }
            if (isCheckedCurrChoice == true) {
                if (zcChoices!![position].getKey() == ZCRecordValue.Companion.getAllowOtherChoiceKey()) {
                    choiceItem.visibility = View.GONE
                } else {
                    choiceItem.visibility = View.VISIBLE
                }
            } else {
                choiceItem.visibility = View.VISIBLE
            }
        }
        if (isInline) {
            // Only the first inline row gets 6dp top padding; later rows reset it to zero so
            // recycled views lose it.
            if (position == 0) {
                choiceItem.setPadding(0, ZCBaseUtil.dp2px(6, context), 0, 0)
            } else {
                choiceItem.setPadding(0, 0, 0, 0)
            }
            choiceName.setPaddingRelative(ZCBaseUtil.dp2px(3, context), ZCBaseUtil.dp2px(9, context), 0, ZCBaseUtil.dp2px(10, context))
            // Layout type 1 uses 16sp, or 15sp for a checked other-choice row; types 2 and 3 use
            // 14sp; any other type leaves whatever size the row already had.
            if (formLayoutType == 1) {
                if (isCheckedCurrChoice == true) {
                    if (zcChoices!![position].getKey() == ZCRecordValue.Companion.getAllowOtherChoiceKey()) {
                        choiceName.textSize = 15.0f
                    } else {
                        choiceName.textSize = 16.0f
                    }
                } else {
                    choiceName.textSize = 16.0f
                }
            } else if (formLayoutType == 2 || formLayoutType == 3) {
                choiceName.textSize = 14.0f
            }
            radioBtn.scaleX = 0.9f
            radioBtn.scaleY = 0.9f
            // A checked other-choice row gets its own text color; every other inline row uses the
            // normal field value color.
            if (isCheckedCurrChoice == true) {
                if (zcChoices!![position].getKey() == ZCRecordValue.Companion.getAllowOtherChoiceKey()) {
                    choiceName.setTextColor(context.resources.getColor(R.color.form_radio_field_other_choice_text_color))
                } else {
                    choiceName.setTextColor(context.resources.getColor(R.color.form_field_value_text_color))
                }
            } else {
                choiceName.setTextColor(context.resources.getColor(R.color.form_field_value_text_color))
            }
        }
        // Dropdown, users and integration fields hide the radio button and mark the selection with
        // a row background: a fixed color under the dark theme, otherwise the theme color at 15%
        // alpha.
        if (fieldType === ZCFieldType.DROPDOWN || fieldType === ZCFieldType.USERS || fieldType === ZCFieldType.INTEGRATION) {
            radioBtn.visibility = View.GONE
            if (isCheckedCurrChoice == true) {
                if (ZCTheme.isDarkThemeApplied()) {
                    choiceItem.setBackgroundColor(context.resources
                        .getColor(R.color.choice_field_dropdown_selected_bg_color))
                } else {
                    choiceItem.setBackgroundColor(ZCBaseUtil.getColorWithAlpha(
                        ZCBaseUtil.getThemeColor(context),
                        0.15f
                    ))
                }
            } else {
                choiceItem.setBackgroundColor(context.resources.getColor(R.color.transparent))
            }
        } else {
            // Other field types show the selection through the radio button's checked state.
            radioBtn.isChecked = isCheckedCurrChoice == true
        }
        return convertView
    }

    override fun getItem(position: Int): ZCChoice {
        return zcChoices!![position]
    }

    companion object {
        fun getInstance(
            context: Context?, choices: List<ZCChoice>?, selChoice: ZCChoice?,
            isCRM: Boolean, fieldType: ZCFieldType?, isInline: Boolean, formLayoutType: Int
        ): SingleSelectAdapter {
            val zcChoices = removeEmptyChoices(choices, selChoice)
            return SingleSelectAdapter(
                context!!, zcChoices, selChoice,
                isCRM, fieldType, isInline, formLayoutType
            )
        }

        /**
         * Keeps choices with non-empty display text, plus any empty-text choice whose key matches
         * selChoice, so the current selection stays listed. Example: display values ["Red", "",
         * null] with selChoice keyed like the "" entry give ["Red", ""]; with selChoice null they
         * give ["Red"].
         */
        private fun removeEmptyChoices(choices: List<ZCChoice>?, selChoice: ZCChoice?): MutableList<ZCChoice> {
            val lZCChoices: MutableList<ZCChoice> = ArrayList()
            if (choices != null) {
                for (choice in choices) {
                    val displayValue = choice.getDisplayValue()
                    if (displayValue != null && displayValue.length > 0) {
                        lZCChoices.add(choice)
                    } else if (selChoice != null && selChoice.getKey() == choice.getKey()) {
                        lZCChoices.add(choice)
                    }
                }
            }
            return lZCChoices
        }
    }

    /**
     * Runs after zcChoices, selChoice and checkedChoice are initialised above, which
     * setZCChoicesAndSelChoice needs. zcChoices was already filtered by getInstance, so filtering
     * again keeps the same entries.
     */
    init {
        setZCChoicesAndSelChoice(zcChoices, this.selChoice)
        inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.isCRM = isCRM
        this.fieldType = fieldType
        this.formLayoutType = formLayoutType
    }
}
