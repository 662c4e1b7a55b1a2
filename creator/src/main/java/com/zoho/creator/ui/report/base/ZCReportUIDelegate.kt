package com.zoho.creator.ui.report.base

import android.content.Context
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.report.base.interfaces.CalendarReportInterface
import com.zoho.creator.ui.report.base.interfaces.KanbanReportInterface
import com.zoho.creator.ui.report.base.interfaces.ListReportInterface
import com.zoho.creator.ui.report.base.interfaces.MapReportInterface
import com.zoho.creator.ui.report.base.interfaces.PivotReportInterface
import com.zoho.creator.ui.report.base.interfaces.ReportInterface

/** Holds the module of each report kind, as the app registers them at start. */
object ZCReportUIDelegate {
    private val helpers = HashMap<Class<out ReportInterface>, ReportInterface>()

    @JvmStatic
    fun <T : ReportInterface> setReportHelper(type: Class<T>, helper: T) {
        helpers[type] = helper
    }

    @JvmStatic
    fun <T : ReportInterface> getReportHelper(type: Class<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return helpers[type] as T?
    }

    /** The module that shows a component of this type, or null when none is registered. */
    fun getReportHelperForComponent(component: ZCComponent): ReportInterface? {
        return getReportHelper(when (component.type) {
            ZCComponentType.CALENDAR, ZCComponentType.TIMELINE -> CalendarReportInterface::class.java
            ZCComponentType.KANBAN -> KanbanReportInterface::class.java
            ZCComponentType.MAP -> MapReportInterface::class.java
            ZCComponentType.PIVOT_CHART, ZCComponentType.PIVOT_TABLE -> PivotReportInterface::class.java
            else -> ListReportInterface::class.java
        })
    }
}

/** The listeners told when any list report has loaded. */
object ZCReportDelegate {
    private val reportEventListeners = ArrayList<ZCReportEventListener>()

    @JvmStatic
    fun addReportEventListener(listener: ZCReportEventListener) {
        reportEventListeners.add(listener)
    }

    @JvmStatic
    fun getReportEventListeners(): List<ZCReportEventListener> = reportEventListeners
}

/** Told when a list report has loaded (the app's rating prompt counts these). */
interface ZCReportEventListener {
    fun onReportLoaded(context: Context, report: ZCReport) {}
}
