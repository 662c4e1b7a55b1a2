/*
 * Intercepts report actions in the summary view so that deleting or duplicating a single record
 * first asks for confirmation. Returning true marks the action as taken over here; false leaves it
 * unhandled by this interceptor. When the user confirms with OK, the action runs through the
 * client UI helper.
 */
package com.zoho.creator.ui.report.base.detailview

import android.content.DialogInterface

import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.base.actions.ReportActionClientInterceptor
import com.zoho.creator.ui.report.base.actions.ReportActionClientUIHelper

class ReportActionClientInterceptorForSummary(private val activity: ZCBaseActivity, private val report: ZCReport, private val clientUIHelper: ReportActionClientUIHelper) : ReportActionClientInterceptor {


    /**
     * The variant without records never intercepts.
     */
    override fun handleAction(action: ZCAction): Boolean {
        return false
    }

    override fun handleAction(action: ZCAction, records: List<ZCRecord>): Boolean {
        // Only DELETE or DUPLICATE on exactly one record is caught; for example, DELETE on two
        // records returns false.
        if ((action.type == ZCActionType.DELETE || action.type == ZCActionType.DUPLICATE) && records.size == 1) {
            val messagebolwStringRes = if (action.type == ZCActionType.DELETE) R.string.recordsummary_deleteconfirmation else R.string.recordsummary_duplicate_confirmation
            // The message comes from the delete or duplicate resource, resolved against this
            // report.
            val dialogMessage = ZCViewUtil.getMessage(activity, report, messagebolwStringRes, true, null as String?)
            val alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(activity, "", dialogMessage, activity.getResources().getString(R.string.ui_label_ok))
            // Sets an empty dismiss listener on the dialog.
            alertDialog.setOnDismissListener { }
            // The action runs only on OK, asynchronously through the helper, and then the dialog
            // closes.
            ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                clientUIHelper.executeReportActionAsync(action, records)
                alertDialog.dismiss()
            }
            // Cancel only closes the dialog; nothing runs.
            ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_NEGATIVE).setOnClickListener { alertDialog.dismiss() }
            // Returns true while the dialog is still open; execution happens later, if ever, from
            // the OK handler.
            return true
        }
        return false
    }


}
