/*
 * Gives the base-layer tests a screen and module helpers to run against. HostActivity builds, in
 * code, the toolbar, loader and network-error views that the base layer looks up by id. The empty
 * activity classes give each module's screen a class name that tests can match in started intents.
 * TestModuleHelpers implements all five module helper interfaces, and register must run before any
 * screen opens: it initialises ZCBaseDelegate and installs the one instance under every interface,
 * and that instance keeps each reported error in reportedErrors. waitFor lets a test keep draining
 * the main looper while background threads finish.
 */
package com.zoho.creator.ui.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.TaskStatusCallback
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper
import com.zoho.creator.ui.base.interfaces.PageModuleUIHelper
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper
import com.zoho.creator.ui.base.interfaces.SignOutCallbackForModule
import com.zoho.creator.ui.base.interfaces.UIProjectHelper
import com.zoho.creator.ui.base.interfaces.ZiaSearchHelper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** A screen on the base activity, with the toolbar, loader and error page the base layer uses. */
class HostActivity : ZCBaseActivity() {
    /**
     * The views are built by hand into a frame whose id is parentContainer, so the base activity
     * and ZCBaseUtil can find the toolbar, loader and error page by their ids without a screen
     * layout resource.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate, so the AppCompat base and the layouts inflated
        // below resolve their theme attributes from it.
        setTheme(R.style.ZohoCreatorTheme)
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this).apply { id = R.id.parentContainer }
        // Only the toolbar goes in the vertical column; the loader and error page are added
        // straight to the FrameLayout, so they are drawn over the column.
        val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val inflater = LayoutInflater.from(this)
        // attachToRoot is false, so inflate returns the toolbar view itself with layout params
        // from column, and addView attaches it.
        column.addView(inflater.inflate(R.layout.layout_zc_toolbar, column, false))
        root.addView(column)
        root.addView(inflater.inflate(R.layout.layout_zc_progressbar, root, false))
        root.addView(inflater.inflate(R.layout.layout_zc_network_error, root, false))
        setContentView(root)
    }
}

/** Stand-ins for the screens the other modules open. */
class FormScreen : Activity()
/**
 * Each of these classes has no body; a test compares a started intent's component class name with
 * one of them to see which module screen the base layer asked for.
 */
class ReportScreen : Activity()
class PageScreen : Activity()
class AppDashboardScreen : Activity()

/**
 * The app's module helpers as the tests need them: each screen type opens its own test screen,
 * and the calls the base layer makes are written down.
 */
class TestModuleHelpers : UIProjectHelper, ApplicationUIHelper, FormModuleUIHelper, ReportModuleUIHelper, PageModuleUIHelper {
    /**
     * Every reportError and reportErrorForKotlinCoroutine variant appends the exception here, so a
     * test can count the reports one tap sent.
     */
    val reportedErrors = mutableListOf<ZCException>()
    /**
     * getComponentPrintHelper returns this field as it is, so it stays null unless a test sets it.
     */
    var printHelper: ComponentPrintHelper? = null
    /**
     * isShakeFeedbackEnabled returns this field, so a test can switch shake feedback off.
     */
    var shakeFeedbackEnabled = true

    /**
     * Forms map to FormScreen, both page kinds to PageScreen and every other type to ReportScreen;
     * the two approval types get null, so no screen class is given for them.
     */
    override fun getIntentClass(componentType: ZCComponentType): Class<*>? = when (componentType) {
        ZCComponentType.FORM -> FormScreen::class.java
        ZCComponentType.PAGE, ZCComponentType.ZML_PAGE -> PageScreen::class.java
        ZCComponentType.APPROVALS_COMPLETED, ZCComponentType.APPROVALS_PENDING -> null
        else -> ReportScreen::class.java
    }

    /**
     * Errors passed to these two calls are dropped, so only the reporting calls leave a trace in
     * reportedErrors.
     */
    override fun onErrorOccurred(taskInvoker: ZCTaskInvoker, exception: ZCException) {}
    override fun onErrorOccurredForKotlinCoroutine(context: Context, exception: ZCException) {}
    override fun reportError(taskInvoker: ZCTaskInvoker, exception: ZCException) { reportedErrors.add(exception) }
    /**
     * The callback variants record the exception and then call onSuccess at once, so the caller
     * goes on as if the report was sent; a null callback is skipped.
     */
    override fun reportError(taskInvoker: ZCTaskInvoker, exception: ZCException, callback: TaskStatusCallback?) {
        reportedErrors.add(exception)
        callback?.onSuccess()
    }
    override fun reportErrorForKotlinCoroutine(context: Context, exception: ZCException) { reportedErrors.add(exception) }
    override fun reportErrorForKotlinCoroutine(context: Context, exception: ZCException, callback: TaskStatusCallback?) {
        reportedErrors.add(exception)
        callback?.onSuccess()
    }
    /**
     * Returns false, so the base layer is never told to skip error reporting.
     */
    override fun isSkipErrorReporting() = false
    override fun getLeftMarginForToolbarTitle(activity: AppCompatActivity) = 0
    override fun getZiaSearchHelper(): ZiaSearchHelper? = null
    override fun isWorkApp() = false
    override fun isShakeFeedbackEnabled() = shakeFeedbackEnabled
    override fun onShakeAction(activity: Activity, isFeedbackForm: Boolean) {}
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {}
    override fun setAndExecuteLinkNameError(taskInvoker: ZCTaskInvoker, linkNameConfigKey: String?) = false
    override fun isApplicationDashBoardActivity(activity: Activity) = false
    override fun makeBottomBarVisibileForApplicationDashBoard(activity: Activity) {}

    /**
     * Both application intents point at AppDashboardScreen, so opening an application's own link
     * can be checked by class name.
     */
    override fun getIntent(activity: Activity, application: ZCApplication) = Intent(activity, AppDashboardScreen::class.java)
    override fun getIntentForSDK(activity: Activity, application: ZCApplication) = getIntent(activity, application)
    override fun getAppDashboardClass(): Class<*> = AppDashboardScreen::class.java
    override fun getCreatorDashboardClass(): Class<*> = AppDashboardScreen::class.java
    override fun isDefaultColorForProgressbar(context: Context) = false
    override fun shouldIgnoreFontScaleForAppConfigDifferentFromSystemConfig(currentContext: Context) = false
    override fun isSetCurrentApplicationFromNotification(currentActivity: Activity) = false
    override fun saveComponentOfflineInNewOfflineFlow(context: Context, application: ZCApplication, pZCComponent: ZCComponent) {}
    override fun registerOfflineServiceCallback(callback: OfflineServiceClientCallback) {}
    override fun unRegisterOfflineServiceCallback(callback: OfflineServiceClientCallback) {}
    override fun getModuleSignOutHelper(): SignOutCallbackForModule? = null

    override fun isFormScreen(activity: Activity, fragment: Fragment?) = false
    override fun handleUnableToOpenUrl(activity: Activity) {}
    override fun getSubmitLoaderLayoutId() = R.layout.layout_action_loader
    override fun doHandlingForNotesField(context: Context, url: String?) {}
    override fun refreshComponent(activity: AppCompatActivity, fragment: ZCFragment?) {}

    override fun getComponentPrintHelper(activity: ZCBaseActivity, fragment: Fragment?) = printHelper
    override fun showHideFloatingButton(show: Boolean) {}
    /**
     * Hands back the report's own records, or null when the report is null.
     */
    override fun getRecords(report: ZCReport?): List<ZCRecord>? = report?.records
    override fun doPrintOrPDFActionForRecord(activity: Activity, component: ZCComponent, fileName: String?, isPDF: Boolean) {}
    override fun getIntentToOpenRecordSummary(activity: Activity, component: ZCComponent): Intent? = Intent(activity, ReportScreen::class.java)
    override fun getDetailViewActivityIntent(activity: Activity) = Intent(activity, ReportScreen::class.java)
    override fun getEmbedFragment(component: ZCComponent): ZCComponentBaseFragment<*>? = null

    override fun isOpenURLFromSearchElement(component: ZCComponent) = false
    override fun getIframeHelperInstanceKeyForPopupOpenUrl(activity: Activity, fragment: Fragment?): String? = null

    /** Registers these helpers the way the app's start does. */
    fun register(context: Context): TestModuleHelpers {
        // The delegate is initialised with the context before any helper is set on it.
        ZCBaseDelegate.initialize(context)
        // The same instance is set under each of the five interfaces, so whichever interface the
        // base layer asks for, these methods answer; returning this lets setUp keep the instance
        // and read reportedErrors.
        ZCBaseDelegate.setUIModuleHelper(UIProjectHelper::class.java, this)
        ZCBaseDelegate.setUIModuleHelper(ApplicationUIHelper::class.java, this)
        ZCBaseDelegate.setUIModuleHelper(FormModuleUIHelper::class.java, this)
        ZCBaseDelegate.setUIModuleHelper(ReportModuleUIHelper::class.java, this)
        ZCBaseDelegate.setUIModuleHelper(PageModuleUIHelper::class.java, this)
        return this
    }
}

/** Runs the main looper until [done] holds, while background work goes on (at most 10 s). */
fun waitFor(done: () -> Boolean) {
    // The deadline uses wall-clock time, not looper time, because the awaited work runs on real
    // background threads.
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        // Each pass drains the main looper so results posted back from background threads get
        // delivered, then sleeps 20 ms to give those threads time to run.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    // One last drain after the loop runs anything posted just as done turned true or time ran out.
    shadowOf(Looper.getMainLooper()).idle()
    // done is evaluated once more, so the test fails with timed out if the condition does not hold
    // after 10 s or no longer holds after the final drain.
    assertTrue("timed out", done())
}
