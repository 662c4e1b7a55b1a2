package com.zoho.creator.ui.base

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zoho.creator.framework.model.components.report.ZCRecordValue

/**
 * Shows the value of an external (CRM) field in a dialog. The value comes in the user object
 * "choiceValue"; OK closes the dialog (RESULT_OK) and Cancel leaves it (RESULT_CANCELED).
 */
class DialogActivity : ZCBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(this))
        val recordValue = ZCBaseUtil.getUserObject("choiceValue") as ZCRecordValue?
        val text = TextView(this).apply {
            val padding = ZCBaseUtil.dp2px(24, this@DialogActivity)
            setPadding(padding, padding, padding, 0)
            text = recordValue?.choiceValue?.value ?: recordValue?.displayValue ?: recordValue?.value ?: ""
        }
        AlertDialog.Builder(this)
            .setTitle(recordValue?.field?.displayName)
            .setView(text)
            .setPositiveButton(R.string.ui_label_ok) { _, _ ->
                setResult(Activity.RESULT_OK)
                finish()
            }
            .setNegativeButton(R.string.ui_label_cancel) { _, _ -> finish() }
            .setOnCancelListener { finish() }
            .show()
    }
}
