/*
 * Runs print and export actions for reports. loadComponentForPrintPDFAction fetches the report
 * with all its records and keeps it. doPrintPDFAction then either opens the print settings dialog
 * or builds an export URL from the component's query string. It downloads the file through a
 * permission check and afterwards reloads a ZCFragment host. Loading must come first, because
 * without a stored report the action does nothing.
 */
package com.zoho.creator.ui.report.base

import android.app.ProgressDialog
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.BasicNameValuePair
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil
import com.zoho.creator.ui.base.AppPermissionsUtil
import com.zoho.creator.ui.base.ComponentPrintHelper
import com.zoho.creator.ui.base.PrintPDFActionParams
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.interfaces.AppPermissionRequestCallback
import com.zoho.creator.ui.report.base.detailview.DetailViewListFragment

/**
 * A null activity throws a NullPointerException here.
 */
class ReportPrintHelper(activity: ZCBaseActivity?, fragment: Fragment?) : ComponentPrintHelper(activity!!, fragment) {

    private var zcReport: ZCReport? = null

    override suspend fun loadComponentForPrintPDFAction(component: ZCComponent?) {
        // Each load replaces any report stored earlier, and network availability is passed to the
        // fetch.
        zcReport = ZOHOCreatorReportUtil.getReportWithAllRecords(component, ZCBaseUtil.isNetworkAvailable(activity))
    }

    override fun doPrintPDFAction(zcComponent: ZCComponent, actionParams: PrintPDFActionParams, dialog: ProgressDialog?) {
        zcReport ?: return
        val filename = actionParams.getFilename()
        val action = actionParams.getAction()
        // The action is matched case-insensitively, and any value other than print is used as the
        // export format and file extension.
        if ("print".equals(action, ignoreCase = true)) {
            if (fragment is DetailViewListFragment) {
                (fragment as DetailViewListFragment).refreshAfterPrint = true
            }
            ZCViewUtil.showPrintSettingsDialog(activity, zcReport!!, ArrayList(), true, getMediaSize(actionParams.getPdfSize(), actionParams.getOrientation()), filename)
        } else {

            val queryString = zcComponent.getQueryString()
            var params: ArrayList<BasicNameValuePair>? = null
            // For example, "a=1&b=2" gives the pairs (a,1) and (b,2). Pieces without exactly one
            // '=', such as "flag" or "x=1=2", are dropped, and values are not decoded.
            if (queryString != null) {
                params = ArrayList()
                val queries = queryString.split("&").toTypedArray()

                for (i in queries.indices) {
                    val nameValue = queries[i].split("=").toTypedArray()
                    if (nameValue.size == 2) {
                        params.add(BasicNameValuePair(nameValue[0], nameValue[1]))
                    }
                }
            }

            val urlPair = ZOHOCreatorReportUtil.getReportExportURL(zcComponent.getZCApp(), action, zcComponent.getComponentLinkName(), 0, 1, null, params, null)

            // Filename "sales" with action "pdf" gives "sales.pdf"; a null or empty filename falls
            // back to the link name, for example "orders.pdf".
            var downloadfilename = filename + "." + action
            if (filename == null || filename.isEmpty()) {
                downloadfilename = zcComponent.getComponentLinkName() + "." + action
            }

            // This is a val copy, so the callback below captures a value that is never reassigned.
            val finalDownloadfilename = downloadfilename

            val callback = object : AppPermissionRequestCallback {
                override fun onPermissionGranted() {
                    ZCViewUtil.downloadRecords(activity, fragment, urlPair, finalDownloadfilename, null)
                }

                override fun onPermissionRequestDenied() {}
            }
            // When this returns true, the download starts directly here; otherwise the callback
            // decides.
            val isPermissionTaken = AppPermissionsUtil.checkAppPermission(activity, null, 103, 211, true, false, null, callback)
            if (isPermissionTaken) {
                callback.onPermissionGranted()
            }

            // The reload runs whatever the outcome of the permission check.
            if (fragment is ZCFragment) {
                (fragment as ZCFragment).reloadComponent()
            }
        }
    }

}
