/*
 * Loads the form that a FormViewModel will show, and picks the source by formEntryType, which may
 * first be rewritten. For a plain form (type 1), a component query string that carries both
 * viewLinkName and recLinkID turns the load into a record edit (type 3). It then installs a report
 * built from that query string as the current view, which the edit branch reads. The when block
 * then sets loadedForm from the selected form, the current view, the current form or a lookup
 * field. Any other type leaves loadedForm as it was, and the function returns true on every path
 * that does not throw.
 */
package com.zoho.creator.ui.form.model

import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorFormUtil
import com.zoho.creator.ui.base.ZCBaseUtil

internal suspend fun FormViewModel.loadFormCoroutine(): Boolean {

    checkIsAccessedComponent()
    if (formEntryType == 1) {
        val zcComponent = this.zcComponent
        if (zcComponent != null) {
            queryString = zcComponent.queryString
            // Reads the view link name and record id from the component's query string
            if (queryString != null && queryString!!.isNotEmpty()) {
                var viewNameFound = 0
                var recordIdFound = 0
                var viewName: String? = null
                // Only the first "?" becomes "&", and the queryString property keeps the rewritten
                // text, so "f?viewLinkName=V&recLinkID=7" splits into "f", "viewLinkName=V" and
                // "recLinkID=7". The leading "f" has no "=" and is ignored.
                if (queryString!!.contains("?")) {
                    val startIndex = queryString!!.indexOf("?")
                    val first = queryString!!.substring(0, startIndex)
                    val last = queryString!!.substring(startIndex + 1, queryString!!.length)
                    queryString = first + "&" + last
                }
                val paramsDetails = queryString!!.split("&")
                try {
                    for (paramDetails in paramsDetails) {
                        val values = paramDetails.split("=")
                        // Pieces such as "a=b=c" or a bare "a" are skipped. Keys match ignoring
                        // case, empty values are ignored, and a repeated key keeps its last value.
                        if (values.size == 2) {
                            if (values[0].equals("viewLinkName", true)) {
                                if (values[1].isNotEmpty()) {
                                    viewName = values[1]
                                    viewNameFound = 1
                                }
                            } else if (values[0].equals("recLinkID", true)) {
                                if (values[1].isNotEmpty()) {
                                    openurl_edit_record_id = values[1]
                                    recordIdFound = 1
                                }
                            }
                        }
                    }
                } catch (exception: NumberFormatException) {
                }

                // Both keys are required; with only one of them, formEntryType stays 1 and the
                // plain form is loaded below.
                if (viewNameFound != 0 && recordIdFound != 0) {
                    openurleditRecord = true
                    formEntryType = 3;
                    val zcApp = zcComponent.zcApp
                    val appOwner = zcComponent.type!!
                    // The current view set here is the one the 3/6 branch below reads together
                    // with openurl_edit_record_id.
                    val reportObject = ZCReport(zcApp, appOwner, viewName!!, viewName, queryString!!)
                    reportObject.baseFormLinkName = zcComponent.componentLinkName
                    ZOHOCreator.setCurrentView(reportObject)
                }
            }
        }
    }
    var startTime: Long
    when (formEntryType) {
        1 -> {
            loadedForm = ZOHOCreatorFormUtil.getSelectedForm(zcComponent!!,
                    ZCBaseUtil.isNetworkAvailable(applicationInstance))
        }
        2 -> {
            startTime = System.currentTimeMillis()
            val clView = ZOHOCreator.getCurrentView()!!;
            loadedForm = ZOHOCreatorFormUtil.getFormForAddRecord(clView,calSelectedStartDate,calSelectedEndDate,calGroupedFieldParams,
                    ZCBaseUtil.isNetworkAvailable(applicationInstance))
        }
        // The record id comes from the query string when the rewrite above happened, and otherwise
        // from recordID_fromIntent.
        3, 6 -> {
            if (openurleditRecord) {
                loadedForm = ZOHOCreatorFormUtil
                        .getFormForEditRecord(ZOHOCreator.getCurrentView()!!,
                                openurl_edit_record_id,
                                ZCBaseUtil.isNetworkAvailable(applicationInstance))
            } else {
                loadedForm = ZOHOCreatorFormUtil
                        .getFormForEditRecord(ZOHOCreator.getCurrentView()!!, recordID_fromIntent,
                                ZCBaseUtil.isNetworkAvailable(applicationInstance))
            }
        }
        4 -> {
            // Bulk edit: the report's form, loaded before its fields were chosen.
            loadedForm = ZOHOCreator.getCurrentForm()
        }
        5 -> {
            // The cast throws if the object stored under "LOOKUP_FIELD" is null or is not a
            // ZCField.
            val lookupField = ZCBaseUtil.getUserObject("LOOKUP_FIELD") as ZCField
            // The return value of this call is not used; loadedForm is read from the field's
            // lookupForm afterwards, which must then be non-null.
            ZOHOCreatorFormUtil.getFormForAddToLookup(lookupField)
            loadedForm = lookupField.lookupForm!!;
        }
    }

    return true
}
