/*
 * Backs a country list of names and dial codes, tracking one selected country in a map from each
 * Country to a checked flag. The constructor seeds the map from the given selection, toggleChecked
 * moves the selection and redraws the list, and getCheckedItem reads it back. getView shows the
 * selection as a tinted row background rather than a radio button.
 */
package com.zoho.creator.ui.form

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RadioButton

import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView

class PhoneNumberSpinnerAdapter(context: Context, private val countriesList: List<Country>, selCountry: Country?) :
    ArrayAdapter<Country>(context, 0, countriesList) {

    /**
     * Gets an entry for every country in countriesList in init, which the !! lookups below depend
     * on.
     */
    private val checkedChoice: HashMap<Country, Boolean>
    private val inflater: LayoutInflater

    init {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        checkedChoice = HashMap()
        for (i in countriesList.indices) {
            // Matching is by name, so a selCountry that is a different object with the same name
            // still marks its row.
            checkedChoice[countriesList[i]] = selCountry != null && countriesList[i].name == selCountry.name
        }
    }

    /**
     * Clears every other checked entry and flips the one at position, so tapping the selected row
     * deselects it.
     */
    fun toggleChecked(position: Int) {
        for (i in countriesList.indices) {
            if (countriesList[i] != countriesList[position] && checkedChoice[countriesList[i]]!!) {
                checkedChoice.put(countriesList[i], false)
            }
        }
        checkedChoice.put(countriesList[position], !checkedChoice[countriesList[position]]!!)
        notifyDataSetChanged()
    }

    /**
     * Returns the first checked country in list order, or null when nothing is checked.
     */
    fun getCheckedItem(): Country? {
        for (i in countriesList.indices) {
            if (checkedChoice[countriesList[i]]!!) {
                return countriesList[i]
            }
        }
        return null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.phonenumber_list_item, null)
        }
        val choiceItem = convertView!!.findViewById<View>(R.id.choice_item) as LinearLayout
        val textviewCountryName = convertView.findViewById<View>(R.id.textviewCountryName) as ZCCustomTextView
        val textviewCountryCode = convertView.findViewById<View>(R.id.textviewCountryCode) as ZCCustomTextView
        textviewCountryName.text = countriesList[position].name
        textviewCountryCode.text = countriesList[position].dialCode

        val radioBtn = convertView.findViewById<View>(R.id.radioButton) as RadioButton
        radioBtn.visibility = View.GONE

        // Both branches set a background, so a recycled row does not keep the previous row's tint.
        if (checkedChoice[countriesList[position]] == true) {
            choiceItem.setBackgroundColor(ZCBaseUtil.getColorWithAlpha(ZCBaseUtil.getThemeColor(context), 0.15f))
        } else {
            choiceItem.setBackgroundColor(context.resources.getColor(R.color.transparent))
        }

        return convertView
    }
}
