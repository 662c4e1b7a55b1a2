/*
 * Drives the base UI layer through the screens and calls the app uses, under Robolectric: opening
 * a report from a URL, the error page and retry, shake-to-feedback, file preview, demo-user
 * switching, and the camera and video screens. setUp starts a creator server, clears
 * FileProvider's cached roots, registers the module helpers and makes the orders app current.
 * tearDown stops the server and clears the current section list, component and application, which
 * ZOHOCreator keeps statically. Background work is awaited with waitFor, and the main looper is
 * idled where a step posts to it, before results are read from shadows of activities, sensors,
 * dialogs and the download manager.
 */
package com.zoho.creator.ui.base

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.zoho.creator.a.FeedbackActivity
import com.zoho.creator.a.UIProjectHelperImpl
import com.zoho.creator.a.ZCreatorApplication
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.ordersApp
import com.zoho.creator.framework.startCreatorServer
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.interfaces.UIProjectHelper
import com.zoho.creator.ui.base.viewmodel.ZCAppViewModel
import com.zoho.creator.ui.camera.CameraActivity
import com.zoho.creator.ui.camera.VideoRecordActivity
import com.zoho.creator.ui.camera.utils.CameraUtil
import com.zoho.creator.ui.camera.utils.ImageFieldProperties
import com.zoho.creator.ui.camera.utils.VideoFieldProperties
import creatorserver.CreatorServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import java.io.File

/** One test per base-layer job, through the calls and screens the app uses, against the creator server stand-in. */
@RunWith(RobolectricTestRunner::class)
class UiBaseJobsTest {
    private lateinit var server: CreatorServer
    private lateinit var helpers: TestModuleHelpers
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        server = startCreatorServer()
        // FileProvider keeps each authority's roots for the process; each test has its own files folder.
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        helpers = TestModuleHelpers().register(context)
        // openUrl resolves links against the current application, so the orders app is made
        // current before each test.
        ZOHOCreator.setCurrentApplication(ordersApp())
    }

    @After
    fun tearDown() {
        server.stop()
        // The current objects are process-wide; other test classes start without them.
        ZOHOCreator.setCurrentSectionList(null)
        ZOHOCreator.setCurrentComponent(null)
        ZOHOCreator.setCurrentApplication(null)
    }

    @Test
    fun aReportLinkOpensTheReportOfTheCurrentApp() {
        val app = ordersApp()
        // The report is looked up in the current section list, which is built here from the
        // server's component details for both the form and the report.
        val components = runBlocking { ZOHOCreator.getComponentDetails(app, mutableListOf("Add_Order", "All_Orders")) }
        ZOHOCreator.setCurrentSectionList(listOf(ZCSection(app, "Sales", "Sales", false, "11", null, false).apply { addComponents(components) }))
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

        // The link names a report, with its query after ?. It must start ReportScreen for result
        // with request code 21, flagged as opened from a URL, and leave All_Orders with query
        // status=Open as the current component.
        val result = ZCBaseUtil.openUrl("#Report:All_Orders?status=Open", activity, null, null, ZCOpenUrl.WindowType.NEW_WINDOW, "", 21, null)

        assertEquals(OpenUrlActionResult.Status.EXECUTED, result.status)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ReportScreen::class.java.name, started.intent.component!!.className)
        assertEquals(21, started.requestCode)
        assertTrue(started.intent.getBooleanExtra("isComponentOpenedFromOpenUrl", false))
        assertEquals("All_Orders", ZOHOCreator.getCurrentComponent()!!.componentLinkName)
        assertEquals("status=Open", ZOHOCreator.getCurrentComponent()!!.queryString)
    }

    @Test
    fun aFailedLoadShowsTheErrorPageAndRetryRunsItAgain() {
        // The port is kept so the server can be restarted on it; the first load fails because
        // nothing is listening.
        val port = server.port
        server.stop()
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        var loaded: List<String>? = null
        // doInBackground is the work that gets retried; it sets loaded only when
        // getComponentDetails succeeds.
        val invoker = object : DefaultTaskInvokerImpl(activity, activity.findViewById(R.id.parentContainer)) {
            override fun doInBackground() {
                loaded = runBlocking { ZOHOCreator.getComponentDetails(ordersApp(), mutableListOf("All_Orders")) }.map { it.componentLinkName }
            }
        }
        ZCAsyncTask<Any>(invoker).executeOnCustomSerialExecutor()
        val errorPage = activity.findViewById<RelativeLayout>(R.id.networkerrorlayout)
        // waitFor polls until the error layout shows, and it must carry a non-empty message.
        waitFor { errorPage.visibility == View.VISIBLE }
        assertTrue(activity.findViewById<TextView>(R.id.networkerrormessage).text.isNotEmpty())

        // The server is restarted on the same port, so the configured domain reaches it again, and
        // it is reassigned so tearDown stops this one. The reload icon then runs the task again,
        // which now succeeds.
        server = CreatorServer.start(port)
        activity.findViewById<View>(R.id.imageViewReloadForNetwork).performClick()
        waitFor { loaded != null }
        assertEquals(listOf("All_Orders"), loaded)
    }

    @Test
    fun shakingTheDeviceOpensOneFeedbackScreen() {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensorManager).addSensor(accelerometer)
        // the app's own helper, with the settings' shake switch on
        ZCreatorApplication.delegate.setShakeFeedbackEnabled(true)
        ZCBaseDelegate.setUIModuleHelper(UIProjectHelper::class.java, UIProjectHelperImpl())
        val screen = Robolectric.buildActivity(HostActivity::class.java).setup()

        // The reading of 30 on x with 9.8 on z is sent to every registered listener, and the
        // resumed HostActivity answers by starting FeedbackActivity.
        val shake = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(30f, 0f, 9.8f)).build()
        shadowOf(sensorManager).sendSensorEventToListeners(shake)
        val feedback = shadowOf(screen.get()).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, feedback.component!!.className)

        // a shake on the feedback screen opens no second one
        screen.pause()
        // The host screen was paused first, so only the feedback screen is in front when the same
        // shake arrives; it must start nothing.
        val feedbackScreen = Robolectric.buildActivity(FeedbackActivity::class.java, feedback).setup().get()
        shadowOf(sensorManager).sendSensorEventToListeners(shake)
        assertNull(shadowOf(feedbackScreen).nextStartedActivity)
    }

    @Test
    fun filePreviewSwipesTheRecordFilesAndDownloadsTheShownOne() {
        val app = ordersApp()
        val report = ZCReport(app, ZCComponentType.REPORT, "All Orders", "All_Orders")
        // a text file the server holds (the seed's), and a photo
        val terms = ZCRecordValue(ZCField("Terms", ZCFieldType.FILE_UPLOAD, "Terms"), "/7501_terms.txt")
        val photo = ZCRecordValue(ZCField("Photo", ZCFieldType.IMAGE, "Photo"), "photo.jpg")
        terms.displayValue = "7501_terms.txt"
        photo.displayValue = "photo.jpg"
        report.setRecords(mutableListOf(ZCRecord("1", mutableListOf(terms, photo))))
        // The preview screen finds the report and the tapped value through these user objects and
        // the RECORD_ID extra, so they are set before it starts.
        ZCBaseUtil.setUserObject("BASE_REPORT", report)
        ZCBaseUtil.setUserObject("RECORD_VALUE", photo)
        val intent = Intent(context, FilePreviewActivity::class.java).putExtra("RECORD_ID", "1")
        val screen = Robolectric.buildActivity(FilePreviewActivity::class.java, intent).setup().visible()
        val activity = screen.get()

        val pager = activity.findViewById<ViewPager2>(R.id.filePreviewPager)
        assertEquals(2, pager.adapter!!.itemCount)
        // Both of the record's file values become pages, and the screen opens on the tapped photo,
        // the second page.
        assertEquals(1, pager.currentItem)

        activity.findViewById<View>(R.id.file_download_menuitem).performClick()
        val downloads = shadowOf(context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        waitFor { downloads.requestCount == 1 }
        // Download ids aren't known, so ids 0 to 100 are tried and the first one found is taken.
        // That request must go to the server's domain with an Authorization header carrying the
        // oauthtoken.
        val request = shadowOf((0L..100L).firstNotNullOf { downloads.getRequest(it) })
        assertTrue(request.uri.toString().startsWith("http://${server.domain}/"))
        assertTrue(request.requestHeaders.any { it.first == "Authorization" && it.second.startsWith("Zoho-oauthtoken ") })

        // swiped to the text file, its info shows its size, read from the file as the server serves it
        pager.currentItem = 0
        // Idling the main looper lets the page change settle before the info menu reads the
        // current file.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.file_info_menuitem).performClick()
        assertEquals("TXT", activity.findViewById<TextView>(R.id.zc_file_preview_info_file_type_text_view).text.toString())
        waitFor { activity.findViewById<TextView>(R.id.zc_file_preview_info_file_size_text_view).text.toString() == "61 B" }
        // downloaded, it keeps its name (its filepath comes first in the URL's query)
        activity.findViewById<View>(R.id.file_download_menuitem).performClick()
        waitFor { downloads.requestCount == 2 }
        // Ids are searched from 100 down, so the highest-numbered request is taken; its title is
        // terms.txt.
        assertEquals("terms.txt", shadowOf((100L downTo 0L).firstNotNullOf { downloads.getRequest(it) }).title.toString())

        // turned, the screen shows the text file's page again
        val turned = screen.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("7501_terms.txt"), turned.supportFragmentManager.fragments.filter { it.isResumed }.map { it.requireView().findViewById<TextView>(R.id.file_preview_name).text.toString() })
    }

    @Test
    fun choosingADemoUserSwitchesTheAppAndReloadsItsSections() {
        // The app is put in the development environment, in which the environment bar shows once
        // it is given the view model.
        val app = ordersApp().apply { currentEnvironment = ZCEnvironment.DEVELOPMENT }
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val viewModel = ZCAppViewModelStoreOwners.of(activity, app).get(ZCAppViewModel::class.java)
        val bar = EnvironmentConfigureLayout(activity)
        bar.setViewModel(activity, viewModel)
        assertEquals(View.VISIBLE, bar.visibility)
        val states = mutableListOf<ResourceStatus>()
        // Each refresh status is collected, so the first one, LOADING, can be checked after the
        // switch.
        viewModel.demoUserChangeRefreshNotifier.observe(activity) { states.add(it.status) }

        bar.getUserNameTextView().performClick()
        waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Sales Rep", dialog.listView.adapter.getItem(0).toString())
        // Picking the first entry in the demo-user dialog sets the app's current demo user and
        // starts a refresh.
        dialog.listView.performItemClick(null, 0, 0)
        waitFor { states.isNotEmpty() }

        assertEquals("Sales Rep", app.currentDemoUser!!.name)
        assertEquals(ResourceStatus.LOADING, states.first())
    }

    @Test
    fun theCameraTakesAPhotoAndReturnsItsFile() {
        val properties = ImageFieldProperties().apply {
            // fieldId comes back as FIELD_ID in the result, and compDisplayName shows as the
            // screen's title.
            fieldId = "Photo"
            compDisplayName = "Photo"
        }
        val controller = Robolectric.buildActivity(CameraActivity::class.java, CameraUtil.getCameraIntent(context, properties)).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Photo", activity.findViewById<TextView>(com.zoho.creator.ui.camera.R.id.titleTextView).text.toString())

        // Capturing finishes the screen with RESULT_OK and the path of a written, non-empty image
        // file.
        activity.findViewById<View>(com.zoho.creator.ui.camera.R.id.captureButton).performClick()
        waitFor { activity.isFinishing }

        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("Photo", result.getStringExtra("FIELD_ID"))
        val file = File(result.getStringExtra("CAPTURED_IMAGE_FILE_PATH")!!)
        assertTrue(file.length() > 0)
    }

    @Test
    fun aRecordedVideoIsKeptWithOkOrRecordedAgainWithCancel() {
        // recordDuration 30 must reach the capture intent as its duration limit.
        val intent = CameraUtil.getVideoRecorderIntent(context, VideoFieldProperties().apply { recordDuration = 30 })
        val activity = Robolectric.buildActivity(VideoRecordActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // The device's video capture writes the recording into the file it was given.
        fun record(): File {
            val capture = shadowOf(activity).nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.action)
            assertEquals(30, capture.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0))
            val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            // The file is named by the output Uri's last path segment inside the app's external
            // Movies folder. 64 bytes are written there before the result comes back, as a device
            // camera would do.
            val file = File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_MOVIES), output.lastPathSegment!!)
            file.writeBytes(ByteArray(64))
            shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
            shadowOf(Looper.getMainLooper()).idle()
            return file
        }

        val first = record()
        // Cancel deletes the recorded file and starts a new capture, which the second record()
        // picks up.
        activity.findViewById<View>(com.zoho.creator.ui.camera.R.id.cancelButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!first.exists())

        val second = record()
        // OK finishes with RESULT_OK and hands back the second file's path as the result data.
        activity.findViewById<View>(com.zoho.creator.ui.camera.R.id.okButton).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(second.path, shadowOf(activity).resultIntent.data!!.path)
        assertTrue(activity.isFinishing)
    }
}
