package com.zoho.creator.ui.report

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.ordersApp
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.TestModuleHelpers
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper
import com.zoho.creator.ui.base.interfaces.UIProjectHelper
import com.zoho.creator.ui.base.interfaces.ZiaSearchHelper
import com.zoho.creator.ui.report.base.ReportModuleUIHelperImpl
import com.zoho.creator.ui.report.base.ZCReportUIDelegate
import com.zoho.creator.ui.report.base.interfaces.ListReportInterface
import com.zoho.creator.ui.report.base.interfaces.PivotReportInterface
import com.zoho.creator.ui.report.listreport.ListReportHelperImpl
import com.zoho.creator.ui.report.pivot.PivotReportInterfaceImpl
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper (its clock moving on, for posted delays and animations) until [done] holds,
 * while the view models' background calls finish.
 */
fun waitUntil(timeoutMillis: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out")
}

/** Makes a report of the seed's orders application the current one, as the section list does before it opens it. */
fun openComponent(type: ZCComponentType, name: String, linkName: String): ZCComponent {
    val app: ZCApplication = ordersApp()
    val component = ZCComponent(app, type, name, linkName, 1)
    ZOHOCreator.setIsAppMemoryNotCleared(true)
    ZOHOCreator.setCurrentApplication(app)
    ZOHOCreator.setCurrentComponent(component)
    return component
}

/** The report module and its report kinds, registered as the app's configuration registers them. */
fun registerReportModules(): TestModuleHelpers {
    val helpers = TestModuleHelpers().register(ApplicationProvider.getApplicationContext())
    // The app-wide search is another app, not installed here.
    ZCBaseDelegate.setUIModuleHelper(UIProjectHelper::class.java, object : UIProjectHelper by helpers {
        override fun getZiaSearchHelper() = object : ZiaSearchHelper {
            override fun assertZiaSearchAppInstallation() = false
            override fun isZiaSearchEnabled() = false
            override fun doZiaSearch(appName: String?) {}
        }
    })
    ZCBaseDelegate.setUIModuleHelper(ReportModuleUIHelper::class.java, ReportModuleUIHelperImpl())
    ZCReportUIDelegate.setReportHelper(ListReportInterface::class.java, ListReportHelperImpl())
    ZCReportUIDelegate.setReportHelper(PivotReportInterface::class.java, PivotReportInterfaceImpl())
    return helpers
}

/** The texts of the shown views under [view], in order. */
fun textsIn(view: View): List<String> {
    if (view.visibility != View.VISIBLE) return emptyList()
    if (view is TextView) return listOf(view.text.toString()).filter { it.isNotBlank() }
    if (view is ViewGroup) return (0 until view.childCount).flatMap { textsIn(view.getChildAt(it)) }
    return emptyList()
}

/** The texts of each shown row of a list, after it has laid its rows out. */
fun rowsOf(list: RecyclerView): List<List<String>> {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 4000)
    return (0 until list.childCount).map { textsIn(list.getChildAt(it)) }.filter { it.isNotEmpty() }
}

/** The row of a list whose first text is [text]. */
fun rowViewOf(list: RecyclerView, text: String): View {
    rowsOf(list)
    return (0 until list.childCount).map { list.getChildAt(it) }.first { textsIn(it).firstOrNull() == text }
}
