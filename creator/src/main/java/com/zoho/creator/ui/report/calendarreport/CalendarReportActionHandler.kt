/*
 * Turns calendar UI actions into launched screens. executeAction checks whether the action is a
 * CalendarReportUIAction. If so, it hands record creation on a chosen date to
 * executeAddRecordAction and a day's event list to startEventListActivity; every other action goes
 * to the base handler. Both launch methods build an Intent from the report's settings, the action
 * info and extras copied from the current activity's intent. Each then starts that Intent through
 * startActivityCompact with its own request code.
 */
package com.zoho.creator.ui.report.calendarreport

import android.content.Intent
import android.text.format.DateFormat
import android.util.Log

import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.base.actions.ReportActionClientUIHelper
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import com.zoho.creator.ui.report.base.model.ReportUIActionType
import com.zoho.creator.ui.report.base.model.UIActionInfo
import com.zoho.creator.ui.report.calendarreport.model.AddEventActionInfo
import com.zoho.creator.ui.report.calendarreport.model.CalendarReportUIAction
import com.zoho.creator.ui.report.calendarreport.model.ShowEventsListActionInfo

import java.text.SimpleDateFormat
import java.util.Locale

class CalendarReportActionHandler(
    activity: ZCBaseActivity,
    fragment: ZCFragment?,
    component: ZCComponent?,
    report: ZCReport,
    clientUIHelper: ReportActionClientUIHelper
) : ReportActionHandler(
    activity,
    fragment,
    component,
    report,
    clientUIHelper
) {
    /**
     * Each calendar action needs its matching info type, and a mismatch is only logged, not
     * thrown. Calendar actions other than these two do nothing and never reach super.
     */
    override fun executeAction(action: ReportUIActionType, actionInfo: UIActionInfo) {
        if (action is CalendarReportUIAction) {
            when (action) {
                CalendarReportUIAction.ADD_RECORD_ON_SELECTED_DATE -> {
                    if (actionInfo is AddEventActionInfo) {
                        executeAddRecordAction(actionInfo)
                    } else {
                        Log.w("CalendarReportActionHandler", "AddEventActionInfo data missing")
                    }
                }
                CalendarReportUIAction.SHOW_EVENTS_LIST -> {
                    if (actionInfo is ShowEventsListActionInfo) {
                        startEventListActivity(actionInfo)
                    } else {
                        Log.w("CalendarReportActionHandler", "ShowEventsListActionInfo data missing")
                    }
                }
                else -> {
                }
            }
        } else {
            super.executeAction(action, actionInfo)
        }
    }

    /**
     * The form screen comes from the FormModuleUIHelper registered with ZCBaseDelegate. The intent
     * names the start and end date fields and carries the selected dates formatted for each
     * field's type. Grouped reports also get the group link names and the selected group's header
     * values.
     */
    private fun executeAddRecordAction(addEventActionInfo: AddEventActionInfo) {
        val zcFormHelper = ZCBaseDelegate.getHelper<FormModuleUIHelper>(FormModuleUIHelper::class.java)
        val addRecordIntent = zcFormHelper.getIntent(activity, null, null)
        addRecordIntent.putExtra("FORM_ENTRY_TYPE", 2)
        // These three extras are copied from the current activity's intent, so the form opens in
        // the same HTML-view and popup state. Absent extras default to false or null.
        addRecordIntent.putExtra(
            "ISFROMHTMLVIEW",
            activity.intent.getBooleanExtra(
                "ISFROMHTMLVIEW",
                false
            )
        )
        addRecordIntent.putExtra(
            "openAsPopup",
            activity.intent.getBooleanExtra(
                "openAsPopup",
                false
            )
        )
        addRecordIntent.putExtra(
            "IFRAME_HELPER_OBJECT_KEY_FOR_POPUP",
            activity.intent.getStringExtra("IFRAME_HELPER_OBJECT_KEY_FOR_POPUP")
        )
        // Both formatters reuse the report's own date pattern. The date-time one appends a 24-hour
        // time, so "dd-MM-yyyy" becomes "dd-MM-yyyy HH:mm:ss".
        val dateFormat = SimpleDateFormat(report.dateFormat, Locale.getDefault())
        val dateTimeFormat = SimpleDateFormat(
            report.dateFormat + " HH:mm:ss",
            Locale.getDefault()
        )
        val startDateField = report.startDateField
        if (startDateField != null) {
            addRecordIntent.putExtra("START_DATE_FIELD", startDateField.fieldName)
            // A start field of any type other than DATE or DATE_TIME still passes its name but no
            // selected date.
            if (startDateField.type === ZCFieldType.DATE) {
                addRecordIntent.putExtra(
                    "CAL_SELECTED_STARTDATE",
                    dateFormat.format(addEventActionInfo.startDate)
                )
            } else if (startDateField.type === ZCFieldType.DATE_TIME) {
                addRecordIntent.putExtra(
                    "CAL_SELECTED_STARTDATE",
                    dateTimeFormat.format(addEventActionInfo.startDate)
                )
            }
        }
        val endDateField = report.endDateField
        // The end field follows the same rules as the start field, using the action's endDate.
        if (endDateField != null) {
            addRecordIntent.putExtra("END_DATE_FIELD", endDateField.fieldName)
            if (endDateField.type === ZCFieldType.DATE) {
                addRecordIntent.putExtra(
                    "CAL_SELECTED_ENDDATE",
                    dateFormat.format(addEventActionInfo.endDate)
                )
            } else if (endDateField.type === ZCFieldType.DATE_TIME) {
                addRecordIntent.putExtra(
                    "CAL_SELECTED_ENDDATE",
                    dateTimeFormat.format(addEventActionInfo.endDate)
                )
            }
        }
        // Both group arrays are added together, and only when the report is grouped, it has link
        // names and a group was selected. Otherwise neither extra is sent.
        if (report.isGrouped) {
            val groupedListLinkNames = report.groupedListLinkNames
            if (groupedListLinkNames != null && addEventActionInfo.selectedGroup != null) {
                addRecordIntent.putExtra(
                    "CAL_GROUPED_FIELD_LINK_NAMES",
                    groupedListLinkNames.toTypedArray()
                )
                addRecordIntent.putExtra(
                    "CAL_GROUPED_FIELD_VALUES",
                    addEventActionInfo.selectedGroup.groupHeaderValues.toTypedArray()
                )
            }
        }
        startActivityCompact(
            addRecordIntent,
            15
        )
    }

    /**
     * Opens CalendarEventsListActivity for one day. The report is registered through
     * ZOHOCreator.setCurrentView before the activity starts, and URL-open state is copied by
     * ZCViewUtil.
     */
    private fun startEventListActivity(showEventsListActionInfo: ShowEventsListActionInfo) {
        val utilIntent = Intent(activity, CalendarEventsListActivity::class.java)
        utilIntent.putExtra("ZCCOMPONENT", showEventsListActionInfo.zcComponent)
        ZOHOCreator.setCurrentView(report)
        ZCViewUtil.copyOpenUrlStatesToNewIntent(activity, utilIntent)
        utilIntent.putExtra(
            "Group_Position",
            showEventsListActionInfo.selectedGroupPosition
        )
        // The day is always sent as a fixed "yyyy-MM-dd" string, independent of the report's date
        // format used in the add-record path.
        val dateAsString =
            DateFormat.format("yyyy-MM-dd", showEventsListActionInfo.selectedDate.time) as String
        utilIntent.putExtra("Selected_Date", dateAsString)
        // The event id and start index are added only when non-null, so the receiving screen finds
        // the key absent rather than holding null.
        if (showEventsListActionInfo.eventId != null) {
            utilIntent.putExtra(
                "CALENDAR_EVENT_ID",
                showEventsListActionInfo.eventId
            )
        }
        if (showEventsListActionInfo.eventsStartIndex != null) {
            utilIntent.putExtra(
                "FROM_INDEX_IN_RECORDSLIST",
                showEventsListActionInfo.eventsStartIndex
            )
        }
        // The HTML-view and popup flags and the iframe key are copied from the current intent, as
        // in the add-record path.
        utilIntent.putExtra(
            "ISFROMHTMLVIEW",
            activity.intent.getBooleanExtra(
                "ISFROMHTMLVIEW",
                false
            )
        )
        utilIntent.putExtra(
            "openAsPopup",
            activity.intent.getBooleanExtra(
                "openAsPopup",
                false
            )
        )
        utilIntent.putExtra(
            "IFRAME_HELPER_OBJECT_KEY_FOR_POPUP",
            activity.intent.getStringExtra("IFRAME_HELPER_OBJECT_KEY_FOR_POPUP")
        )
        utilIntent.putExtra(
            "openAsPopup",
            activity.intent.getBooleanExtra(
                "openAsPopup",
                false
            )
        )
        startActivityCompact(utilIntent, 23)
    }

    companion object
}
