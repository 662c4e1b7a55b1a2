/*
 * Maps the report module's entry points to its classes: the activity that opens for a component
 * type, the embeddable fragment from ZCReportUIDelegate, a print helper, and the intents for
 * record summaries. setAndExecuteLinkNameError always returns false, and showHideFloatingButton
 * has an empty body.
 */
package com.zoho.creator.ui.report.base

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ComponentPrintHelper
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCComponentBaseFragment
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.ZCTaskInvoker
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper
import com.zoho.creator.ui.report.base.detailview.DetailViewListActivity

/** The report module as the other modules reach it: its screens, printing and record summaries. */
class ReportModuleUIHelperImpl : ReportModuleUIHelper {

    /**
     * Record summaries open in DetailViewListActivity, and forms and pages get null; every other
     * component type opens ReportActivity.
     */
    override fun getIntentClass(componentType: ZCComponentType): Class<*>? = when (componentType) {
        ZCComponentType.RECORD_SUMMARY -> DetailViewListActivity::class.java
        ZCComponentType.FORM, ZCComponentType.PAGE, ZCComponentType.ZML_PAGE -> null
        else -> ReportActivity::class.java
    }

    override fun setAndExecuteLinkNameError(taskInvoker: ZCTaskInvoker, linkNameConfigKey: String?): Boolean = false

    override fun refreshComponent(activity: AppCompatActivity, fragment: ZCFragment?) {
        // The reload goes straight to the fragment, and the activity is not touched.
        fragment?.reloadComponent()
    }

    override fun getComponentPrintHelper(activity: ZCBaseActivity, fragment: Fragment?): ComponentPrintHelper = ReportPrintHelper(activity, fragment)

    override fun showHideFloatingButton(show: Boolean) {
    }

    override fun getRecords(report: ZCReport?): List<ZCRecord>? = report?.records

    override fun doPrintOrPDFActionForRecord(activity: Activity, component: ZCComponent, fileName: String?, isPDF: Boolean) {
        // Prints the current view, whatever the component passed in; the dialog is shown only when
        // the caller is a ZCBaseActivity.
        val report = ZOHOCreator.getCurrentView() ?: return
        if (activity is ZCBaseActivity) {
            ZCViewUtil.showPrintSettingsDialog(activity, report, ArrayList(), true, null, fileName)
        }
    }

    override fun getIntentToOpenRecordSummary(activity: Activity, component: ZCComponent): Intent {
        // The intent carries no extras, so the component is handed over by making it the current
        // component before the activity starts.
        ZOHOCreator.setCurrentComponent(component)
        return Intent(activity, DetailViewListActivity::class.java)
    }

    override fun getDetailViewActivityIntent(activity: Activity): Intent = Intent(activity, DetailViewListActivity::class.java)

    override fun getEmbedFragment(component: ZCComponent): ZCComponentBaseFragment<*>? =
        ZCReportUIDelegate.getReportHelperForComponent(component)?.getReportFragment(component)
}
