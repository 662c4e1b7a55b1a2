/*
 * The form fragment and record value come only through the second constructor. When the system
 * recreates the sheet through the empty constructor, both are null. onCreate then dismisses it and
 * onCreateView returns no view. A tap writes the chosen choice into the record value, passes it to
 * the form's single-select callback and closes the sheet.
 */
package com.zoho.creator.ui.form

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.ui.base.ZCCustomTextView

/**
 * A plain list sheet of a field's choices (a name's prefixes, an address's countries): a tap
 * picks the choice for the field and closes the sheet.
 */
class BottomSheetListFragment() : BottomSheetDialogFragment() {

    /**
     * Not kept in saved state; only the second constructor sets these.
     */
    private var formFragment: FormFragment? = null
    private var recordValue: ZCRecordValue? = null

    constructor(formFragment: FormFragment, recordValue: ZCRecordValue?) : this() {
        this.formFragment = formFragment
        this.recordValue = recordValue
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built, so the custom sheet theme
        // applies.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        if (recordValue == null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // No view when the value is missing, matching the dismissal in onCreate.
        val value = recordValue ?: return null
        val view = inflater.inflate(R.layout.bottom_sheet_list_layout, container, false)
        view.findViewById<ZCCustomTextView>(R.id.titleTextView).text = value.field.displayName
        val listView = view.findViewById<ListView>(R.id.bottom_sheet_list_view)
        // The choices and the current pick both come from the record value, so the list opens with
        // the field's present choice.
        val adapter = SingleSelectAdapter.getInstance(requireActivity(), value.choices, value.choiceValue, false, value.field.type, false, 1)
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ ->
            value.choiceValue = adapter.getItem(position)
            formFragment?.singleSelectChoiceValuesCallBack(value)
            dismiss()
        }
        return view
    }
}
