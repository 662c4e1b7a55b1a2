package com.zoho.creator.ui.base.interfaces

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.ComponentPrintHelper
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCComponentBaseFragment

/** The report module, as the other modules reach it. */
interface ReportModuleUIHelper : ComponentUIHelper {
    fun getComponentPrintHelper(activity: ZCBaseActivity, fragment: Fragment?): ComponentPrintHelper?

    fun showHideFloatingButton(show: Boolean)

    fun getRecords(report: ZCReport?): List<ZCRecord>?

    fun doPrintOrPDFActionForRecord(activity: Activity, component: ZCComponent, fileName: String?, isPDF: Boolean)

    fun getIntentToOpenRecordSummary(activity: Activity, component: ZCComponent): Intent?

    fun getDetailViewActivityIntent(activity: Activity): Intent

    /** The screen of a report shown inside a page (its component and embed container are set by the page). */
    fun getEmbedFragment(component: ZCComponent): ZCComponentBaseFragment<*>?
}
