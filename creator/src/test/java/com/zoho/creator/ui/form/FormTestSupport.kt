package com.zoho.creator.ui.form

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.ordersApp
import com.zoho.creator.framework.startCreatorServer
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.TestModuleHelpers
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper
import creatorserver.CreatorServer
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The form screen as the app opens it, set up before each test: the creator server stand-in, the
 * app's module helpers with the form module registered as the app's start registers it, the orders
 * app current, and the form activity the form module names for a form component.
 */
open class FormTestBase {
    lateinit var server: CreatorServer
    val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startServer() {
        server = startCreatorServer()
        TestModuleHelpers().register(context)
        ZCBaseDelegate.setUIModuleHelper(FormModuleUIHelper::class.java, FormModuleUIHelperImpl())
        ZOHOCreator.setCurrentApplication(ordersApp())
        // As the app's splash screen marks it: the app's objects are in memory.
        ZOHOCreator.setIsAppMemoryNotCleared(true)
    }

    /** The forms the test opened. */
    private val opened = mutableListOf<FormActivity>()

    @After
    fun stopServer() {
        // The test leaves each open form idle, as its user would see it: what it still waits for (a submit's answer,
        // the next record's form and its on-load) would otherwise land in a later test's set-up.
        opened.filter { !it.isFinishing }.forEach { form -> waitFor { ready(form) } }
        server.stop()
        ZOHOCreator.setCurrentComponent(null)
        ZOHOCreator.setCurrentView(null)
        ZOHOCreator.setCurrentApplication(null)
    }

    /** Opens a form component of the orders app, as a section's tap does. */
    fun openForm(linkName: String, displayName: String = linkName, extras: Intent.() -> Unit = {}): ActivityController<FormActivity> {
        ZOHOCreator.setCurrentComponent(ZCComponent(ZOHOCreator.getCurrentApplication(), ZCComponentType.FORM, displayName, linkName, -1))
        val intent = Intent(context, ZCBaseUtil.chooseActivity(ZCComponentType.FORM)).apply(extras)
        val controller = Robolectric.buildActivity(FormActivity::class.java, intent).setup()
        opened.add(controller.get())
        // Shown, and its on-load script back (a tap before then waits for it).
        waitFor { ready(controller.get()) }
        return controller
    }

    /** The form is shown and idle: its load or submit has answered and its field calls (the on-load's too) are back. */
    fun ready(activity: FormActivity) = fragment(activity).loadedForm != null && fieldLayout(activity, firstFieldOf(activity)) != null &&
        fieldCallsDone(activity) && fragment(activity).viewModel.screenResource.value?.status != com.zoho.creator.ui.base.common.ResourceStatus.LOADING

    fun fragment(activity: FormActivity) = activity.supportFragmentManager.findFragmentById(R.id.form_fragment_place) as FormFragment

    private fun firstFieldOf(activity: FormActivity) = fragment(activity).loadedForm!!.fields.first().fieldName

    /** The form's field calls (uploads, on-input calls) have all come back and their fields are rebuilt. */
    fun fieldCallsDone(activity: FormActivity) = fragment(activity).delugeExectionThreadPoolSize() == 0

    fun fieldLayout(activity: FormActivity, fieldName: String): ZCFieldlLayoutAndroid? =
        activity.findViewById<ViewGroup>(R.id.form_fields_container).findViewWithTag(fieldName)

    fun editText(activity: FormActivity, fieldName: String): ZCCustomEditText =
        fieldLayout(activity, fieldName)!!.findViewById(R.id.fieldValueEditText)

    /** Types into a field's box and moves focus away, as the user does. */
    fun type(activity: FormActivity, fieldName: String, text: String) {
        val box = editText(activity, fieldName)
        box.requestFocus()
        box.setText(text)
        fragment(activity).requestFocusToDummyView()
        idle()
    }

    /** Taps the form's first button (its submit), as a finger does: down, then up. */
    fun submit(activity: FormActivity) = tapButton(activity, 0)

    fun tapButton(activity: FormActivity, index: Int) {
        val button = activity.findViewById<ViewGroup>(R.id.form_buttons_container).getChildAt(index).findViewById<View>(R.id.buttonSubmit)
        tap(button)
    }

    fun tap(view: View) {
        val time = android.os.SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle()
    }

    /** The records of a form of the orders app, as the stand-in holds them. */
    fun records(formLinkName: String): List<JSONObject> {
        val state = server.state
        val field = state.javaClass.getDeclaredField("applications").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val apps = field.get(state) as List<JSONObject>
        val all = apps.first { it.getString("link_name") == "orders" }.getJSONObject("records").optJSONArray(formLinkName) ?: return emptyList()
        return (0 until all.length()).map { all.getJSONObject(it) }
    }

    /** Taps a row of a list, as a finger does on its row view. */
    fun clickItem(list: android.widget.ListView, position: Int) {
        val row = list.adapter.getView(position, null, list)
        list.performItemClick(row, position, list.adapter.getItemId(position))
        idle()
    }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Runs the main looper until [done] holds, while background work goes on (at most 60 s). The
     * looper's clock moves on as the wall clock does, so the screen's delayed steps (a search's
     * pause after typing, a map's animation) run as they do on a device.
     */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
        idle()
        assertTrue("timed out", done())
    }
}
