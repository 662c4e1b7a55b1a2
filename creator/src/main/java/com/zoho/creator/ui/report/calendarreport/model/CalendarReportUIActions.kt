package com.zoho.creator.ui.report.calendarreport.model

import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ZCGroup
import com.zoho.creator.ui.report.base.model.ReportUIActionType
import com.zoho.creator.ui.report.base.model.UIActionInfo
import java.util.Date

/** The calendar's own UI actions: add a record on the picked dates, list a day's events. */
enum class CalendarReportUIAction : ReportUIActionType {
    ADD_RECORD_ON_SELECTED_DATE, SHOW_EVENTS_LIST
}

/** The picked start and end (a day or a time range) and the group shown, for a new record. */
class AddEventActionInfo(val startDate: Date, val endDate: Date, val selectedGroup: ZCGroup?) : UIActionInfo()

/** A day whose events to list: its group, and the event or index to start at. */
class ShowEventsListActionInfo(
    val zcComponent: ZCComponent?,
    val selectedDate: Date,
    val selectedGroupPosition: Int,
    val eventId: Long? = null,
    val eventsStartIndex: Int? = null
) : UIActionInfo()
