package com.zoho.creator.ui.form

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView

/**
 * The rows of a subform field (the BASESUBFORMFIELD user object of the LOADEDFORM): each row's
 * values with a delete action, and Add for a new row. A delete returns the row's position
 * (DELETE_ROW_POSITION) for the form to remove it and run the subform's delete-row script; an
 * added row returns at once.
 */
class SUBFormRecordListingActivity : ZCBaseActivity() {

    private lateinit var subFormField: ZCField

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.ZohoCreatorTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subform_record_listing)
        val parentForm = ZCBaseUtil.getUserObject("LOADEDFORM") as ZCForm?
        subFormField = (if (parentForm != null) ZCBaseUtil.getUserObject("BASESUBFORMFIELD" + parentForm.componentLinkName)
        else ZCBaseUtil.getUserObject("BASESUBFORMFIELD")) as ZCField
        val toolbar = findViewById<Toolbar>(R.id.toolBar)
        setSupportActionBar(toolbar)
        findViewById<ZCCustomTextView>(R.id.actionBarTitle).text = subFormField.displayName
        toolbar.findViewById<View>(R.id.backCancelActionLayout).setOnClickListener { finish() }
        val add = findViewById<View>(R.id.subform_add_row)
        val canAdd = !subFormField.isDisabled && (subFormField.maximumRows == 0 || subFormField.subFormEntriesSize < subFormField.maximumRows)
        add.visibility = if (canAdd) View.VISIBLE else View.GONE
        add.setOnClickListener {
            val intent = Intent(this, FormActivity::class.java)
            intent.putExtra("isSubFormEntry", true)
            startActivityForResult(intent, FormFragment.REQUEST_SUBFORM_ENTRY)
        }
        showRows()
    }

    private fun showRows() {
        val container = findViewById<LinearLayout>(R.id.subform_rows_layout)
        container.removeAllViews()
        for (position in 0 until subFormField.subFormEntriesSize) {
            val row = layoutInflater.inflate(R.layout.subform_record_item, container, false)
            val values = subFormField.getSubFormEntry(position).values
            row.findViewById<ZCCustomTextView>(R.id.subform_row_values).text = values.joinToString("\n") { value ->
                value.field.displayName + ": " + displayValueOf(value)
            }
            val delete = row.findViewById<View>(R.id.subform_row_delete)
            delete.visibility = if (subFormField.isDisabled) View.GONE else View.VISIBLE
            delete.setOnClickListener {
                setResult(Activity.RESULT_OK, Intent().putExtra("DELETE_ROW_POSITION", position))
                finish()
            }
            container.addView(row)
        }
    }

    private fun displayValueOf(value: ZCRecordValue): String = when {
        ZCFieldType.isMultiChoiceField(value.field.type) -> value.choiceValues.joinToString(", ") { it.displayValue ?: it.key }
        ZCFieldType.isSingleChoiceField(value.field.type) -> value.choiceValue?.displayValue ?: value.value ?: ""
        else -> value.value ?: ""
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FormFragment.REQUEST_SUBFORM_ENTRY && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
