/*
 * Holds the values a click needs, then forwards them to a static method on
 * SearchConditionSelectFragment, with the clicked view as the last argument. Argument order
 * matters because the target method takes all eight values by position.
 */
package com.zoho.creator.ui.report.base.actions.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zoho.creator.ui.base.MultiSearchInputEditText
import com.zoho.creator.ui.base.ZCCustomTextView

class SearchConditionSelectFragmentExternalSyntheticLambda7(
    val inputEditText: MultiSearchInputEditText,
    val firstFlag: Boolean,
    val text: String,
    val fragment: SearchConditionSelectFragment,
    val textView: ZCCustomTextView,
    val secondFlag: Boolean,
    val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        SearchConditionSelectFragment.`$r8$lambda$qfUASEzddqC8_4P81iST4046_o4`(inputEditText, firstFlag, text, fragment, textView, secondFlag, dialog, view)
    }
}
