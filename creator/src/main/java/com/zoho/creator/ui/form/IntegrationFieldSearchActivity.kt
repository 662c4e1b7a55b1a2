package com.zoho.creator.ui.form

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView

/**
 * Search of an integration field with several combined fields (the SEARCH_ZCFIELD user object):
 * one box per combined field; Done keeps the typed values as the fields' search values.
 */
class IntegrationFieldSearchActivity : ZCBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.ZohoCreatorTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integration_field_search)
        val field = ZCBaseUtil.getUserObject("SEARCH_ZCFIELD") as ZCField
        val toolbar = findViewById<Toolbar>(R.id.toolBar)
        setSupportActionBar(toolbar)
        findViewById<ZCCustomTextView>(R.id.actionBarTitle).text = field.displayName
        val container = findViewById<LinearLayout>(R.id.integ_search_fields_layout)
        val boxes = field.combinedFieldsForIntegration.map { combined ->
            val row = layoutInflater.inflate(R.layout.integration_search_field_item, container, false)
            row.findViewById<ZCCustomTextView>(R.id.fieldDisplayName).text = combined.displayName
            val box = row.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
            box.setText(combined.searchValue ?: "")
            container.addView(row)
            combined to box
        }
        toolbar.findViewById<android.view.View>(R.id.backCancelActionLayout).setOnClickListener { finish() }
        val done = toolbar.findViewById<android.view.View>(R.id.doneActionLayout)
        done.visibility = android.view.View.VISIBLE
        done.setOnClickListener {
            boxes.forEach { (combined, box) -> combined.searchValue = box.text.toString().trim() }
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
