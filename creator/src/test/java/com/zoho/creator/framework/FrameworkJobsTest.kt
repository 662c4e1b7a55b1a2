/*
 * Drives the SDK's server-backed jobs through the calls the app itself makes, such as ZOHOCreator,
 * XMLParserKt, ZOHOCreatorFormUtil, ZOHOCreatorReportUtil and FileUploader, and checks both the
 * creator server's answers and the SDK state those calls leave behind. Before each test, setUp
 * starts a new server on a free port and signs the default user in, and tearDown stops it after.
 * Several jobs are checked as a sequence in which a later call must see the effect of an earlier
 * one, such as enabling notifications then reading the report menu, or approving then listing
 * pending tasks. OfflineRows answers the records-database helper from an in-memory map, so the
 * offline-report path runs without a database.
 */
package com.zoho.creator.framework

import android.content.Context
import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.zoho.creator.a.SplashScreenForOnPremise
import com.zoho.creator.a.awaitMain
import com.zoho.creator.a.restartAppProcess
import com.zoho.creator.a.signInAs
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.TaskStatusCallback
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.interfaces.impl.SDKBuildConfigurationImpl
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordApprovalElement
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.FileUploader
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.OnUserInputThread
import com.zoho.creator.framework.utils.XMLParserKt
import com.zoho.creator.framework.utils.ZCAPI
import com.zoho.creator.framework.utils.ZCFileUtil
import com.zoho.creator.framework.utils.ZCURL
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorFormUtil
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil
import creatorserver.CreatorServer
import java.io.File
import java.io.FilterInputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** One test per framework job, through the SDK calls the app makes, against the creator server stand-in. */
@RunWith(RobolectricTestRunner::class)
class FrameworkJobsTest {
    private lateinit var server: CreatorServer
    /**
     * A getter rather than a stored value, so each use asks ApplicationProvider for the running
     * test's context.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // startCreatorServer also initialises ZOHOCreator, sets the private directory and installs
        // the sign-in helper, so every test starts signed in.
        server = startCreatorServer()
    }

    @After
    fun tearDown() {
        // Runs even when a test fails, so no server outlives its test.
        server.stop()
    }

    @Test
    fun initializeSetsUserAgentFilesDirAndDeviceInfo() {
        // Initialising again after setUp checks what initialize itself sets: the user-agent text
        // with its version and Android part, the device info with devicetype=2, and the private
        // directory pointing at the app's filesDir.
        ZOHOCreator.initialize(context)
        assertTrue(ZOHOCreator.getUserAgentString().contains("/1.4(Linux; Android "))
        assertTrue(ZOHOCreator.getZcDeviceInfo().contains("devicetype=2"))
        assertEquals(context.filesDir, ZCFileUtil.getUserPrivateDirectory())
    }

    @Test
    fun sectionListStaysBehindTheLicenceCheck() = runBlocking {
        // The server never reports the app as licensed, so this fetch must throw a ZCException of
        // type 3 rather than return sections.
        try {
            ZOHOCreator.getSelectedApplicationDetails(ordersApp(), true)
            fail("the stand-in never answers licensed")
        } catch (e: ZCException) {
            assertEquals(3, e.type)
        }
        // Nothing from the refused call may be kept as the current section list.
        assertNull(ZOHOCreator.getCurrentSectionList())
    }

    @Test
    fun listsAppsAndWorkspacesAndSetsTheDefault() = runBlocking {
        val apps = ZOHOCreator.getApplicationList(false)
        // Order matters here: the server lists orders before helpdesk, and the first app carries
        // theme color 3.
        assertEquals(listOf("orders", "helpdesk"), apps.map { it.appLinkName })
        assertEquals(3, apps[0].themeColor)
        val info = ZOHOCreator.getWorkSpaceList(ZOHOUser.getCurrentUser()!!, false)!!
        assertEquals("jane", info.defaultWorkSpace!!.name)
        // Switching the default to the team workspace must return true and show through the
        // workspace repository on its next read. Listing apps for the second workspace in the list
        // then yields only helpdesk.
        assertTrue(ZOHOCreator.setDefaultWorkSpaceForUser(info.workSpaceList.first { it.name == "team" }))
        assertEquals("team", ZOHOCreator.getWorkSpaceRepository().getWorkSpaceInfo(false).defaultWorkSpace!!.name)
        assertEquals(listOf("helpdesk"), ZOHOCreator.getApplicationList(info.workSpaceList[1], false).map { it.appLinkName })
    }

    @Test
    fun fetchesTheUserAndLogsOut() = runBlocking {
        val user = ZOHOUser.getCurrentUser()!!
        // Fills the current user object in place; its zuId, e-mail list and time zone come from
        // the server's answer.
        XMLParserKt.setZohoUserDetails(user, false, false, true)
        assertEquals("7000001", user.zuId)
        assertEquals(listOf("jane@example.com"), user.emailAddresses)
        assertEquals("Asia/Kolkata", user.timeZone)
        // Logout runs with a token set on the user, and afterwards getCurrentUser must return
        // null.
        user.authToken = "token-jane"
        ZOHOCreator.logout(false)
        assertNull(ZOHOUser.getCurrentUser())
    }

    @Test
    fun reportPushNotificationLogAndRecordInfo() = runBlocking {
        val app = ordersApp()
        val report = ZCComponent(app, ZCComponentType.REPORT, "All Orders", "All_Orders", 2)
        // the report's menu offers to turn its notifications on, and once on, off
        suspend fun menuOffers() = ZOHOCreatorReportUtil.getReport(false, report).navigationMenuAction.actions.map { it.type }
        // menuOffers fetches the report again on each call, so each check reads the menu as the
        // server now describes it. Enable is offered first, disable after enabling, and enable
        // again after disabling.
        assertTrue(ZCActionType.ENABLE_NOTIFICATIONS in menuOffers())
        // The result maps the report's link name, All_Orders, to true.
        assertEquals(true, ZOHOCreator.enablePushNotificationForReport(listOf(report), app, "enable")["All_Orders"])
        assertTrue(ZCActionType.DISABLE_NOTIFICATIONS in menuOffers())
        ZOHOCreator.enablePushNotificationForReport(listOf(report), app, "disable")
        assertTrue(ZCActionType.ENABLE_NOTIFICATIONS in menuOffers())
        // The notification log for zuId 7000001 comes back with the order update first and leaves
        // the notification list file on disk.
        val log = ZOHOCreator.getNotificationList("7000001", false)
        assertEquals("Order 4001 was updated", log[0].message)
        assertTrue(ZCFileUtil.getNotificationListFile().exists())
        // A reference id resolves to the report and record it points at: rf4002 gives All_Orders
        // and record 4002.
        val info = ZOHOCreator.getRecordInfoFromRefId("rf4002", "jane")
        assertEquals("All_Orders", info.viewLinkName)
        assertEquals("4002", info.recordId)
    }

    @Test
    fun portalAndOnPremiseDetails() = runBlocking {
        // With the portal domain set to the server's, the portal URL for orders resolves to the
        // orders app.
        ZOHOCreator.setPortalDomain(server.domain)
        val portal = ZOHOCreator.getPortalDetailsNew("http://" + server.domain + "/portal/orders")!!
        assertEquals("orders", portal.appLinkName)
        // On-premise client details come back as a map whose Accounts_URL is the server's address
        // followed by /iam.
        val details = ZOHOCreator.getOnPremiseClientDetails("http://" + server.domain + "/")
        assertEquals("http://" + server.domain + "/iam", details["Accounts_URL"])
        ZOHOCreator.validateSSLForDomain("http://" + server.domain + "/")
        // The on-premise start keeps them where the app's configuration reads them: the app's next
        // start signs in at the server's accounts and lists its apps.
        val start = Robolectric.buildActivity(SplashScreenForOnPremise::class.java).setup().get()
        // The on-premise splash screen takes the server URL and finishes on next. The stored
        // setting is checked only after a process restart, as the accounts URL without prefix and
        // as a working sign-in and app list.
        start.findViewById<EditText>(com.zoho.creator.a.R.id.on_premise_server_url).setText("http://" + server.domain)
        start.findViewById<Button>(com.zoho.creator.a.R.id.on_premise_next).performClick()
        awaitMain { start.isFinishing }
        restartAppProcess()
        assertEquals(server.domain + "/iam", ZCURL.getAccountsServerURLWithoutPrefix())
        signInAs("jane")
        assertTrue(ZOHOCreator.getApplicationList(false).any { it.appLinkName == "orders" })
        ZOHOCreator.setBuildConfiguration(SDKBuildConfigurationImpl())
    }

    @Test
    fun installsAGalleryApp() = runBlocking {
        val galleryApp = ZCGalleryApplication("Asset Tracker", "asset-tracker")
        // installGalleryApp records the installation task id on the galleryApp passed in. That id
        // is then used to ask whether the install finished, and the new app must appear in the app
        // list.
        ZOHOCreator.installGalleryApp("jane", galleryApp)
        assertNotNull(galleryApp.installationTaskId)
        assertTrue(ZOHOCreator.isGalleryAppInstalled("jane", galleryApp.installationTaskId))
        assertTrue(ZOHOCreator.getApplicationList(false).any { it.appLinkName == "asset-tracker" })
    }

    @Test
    fun listsAndApprovesATask() = runBlocking {
        val app = ordersApp()
        @Suppress("UNCHECKED_CAST")
        val tasks = ZOHOCreator.getApprovalTaskList(app, "pending", null, 20, 0)["TASKS"] as List<ZCRecordApprovalElement>
        // Exactly one pending task, for record 4002; its approval details offer two actions.
        assertEquals("4002", tasks.single().recordId)
        assertEquals(2, ZOHOCreator.getApprovalDetails(app, "Add_Order", "4002", "8001")!!.actions.size)
        // Approving with a comment must not report an error, and the task then leaves the pending
        // list.
        val result = ZOHOCreator.approvalActionOnRecord(app, "All_Orders", "4002", "approve", "fine")!!
        assertFalse(result.isError)
        assertTrue((ZOHOCreator.getApprovalTaskList(app, "pending", null, 20, 0)["TASKS"] as List<*>).isEmpty())
    }

    @Test
    fun connectionAuthorisationWithDependentOptions() = runBlocking {
        val app = ordersApp()
        val connection = ZOHOCreator.getConnectionReferencesForApp(app).single()
        val form = ZOHOCreator.getServiceAuthParamsForConnectionAuthorization(app, connection)!!
        val region = form.fieldHashMap["region"]!!
        // Region us is picked before the server field's options are asked for, because the whole
        // form is passed in with its current values. The options come back as us1 and us2.
        region.recordValue!!.choiceValue = region.recordValue!!.choices.first { it.key == "us" }
        val servers = ZOHOCreator.optionsForConnection(app, connection, form.fieldHashMap["server"]!!, form)
        assertEquals(listOf("us1", "us2"), servers.map { it.key })
        form.fieldHashMap["account"]!!.recordValue!!.value = "sales@mail"
        // The form is submitted as the JSON that getJsonStringForSubmit builds. The new
        // authorization then follows the existing one in the list.
        assertFalse(ZOHOCreator.createAuthorizationForConnection(app, connection, form.getJsonStringForSubmit(null)).isError)
        val authorizations = ZOHOCreator.getExistingAuthorizationsForConnection(app, connection)!!.authorizations
        assertEquals(listOf("jane@mail", "sales@mail"), authorizations.map { it.name })
    }

    @Test
    fun componentDetailsAndDemoUsers() = runBlocking {
        val app = ordersApp()
        val components = ZOHOCreator.getComponentDetails(app, mutableListOf("All_Orders"))
        assertEquals(ZCComponentType.REPORT, components.single().type)
        // One link name asked for gives one component, here a report with notifications on.
        assertTrue(components.single().isNotificationEnabled)
        // Demo users are asked for only after the app is switched to the development environment.
        app.currentEnvironment = ZCEnvironment.DEVELOPMENT
        assertEquals(listOf("Sales Rep"), ZOHOCreator.getDemoUsers(app).map { it.name })
    }

    @Test
    fun offlineSubmissionsBecomeATemporaryReport() = runBlocking {
        val form = ZOHOCreatorFormUtil.getSelectedForm(ZCComponent(ordersApp(), ZCComponentType.FORM, "Add Order", "Add_Order", 1), true)!!
        // The helper must be installed before getFormOfflinedRecords, which reads the row ids and
        // each row's values through it. One row, r1, gives one record.
        ZOHOCreator.setRecordsDBHelper(OfflineRows(mapOf("r1" to mapOf("Customer" to "Initech", "Quantity" to "4"))))
        val records = ZOHOCreator.getFormOfflinedRecords(form, true)
        assertEquals("Initech", records.single().getRecordValue("Customer").value)
        // Besides returning the records, the call makes a temporary report the current view. That
        // report is named after the form with _Offline appended, is marked last reached and holds
        // the one record.
        val report = ZOHOCreator.getCurrentView()!!
        assertEquals("Add_Order_Offline", report.componentLinkName)
        assertTrue(report.isLastReached)
        assertEquals(1, report.records.size)
    }

    @Test
    fun uploadsAFieldsFile() = runBlocking {
        val form = ZOHOCreatorFormUtil.getSelectedForm(ZCComponent(ordersApp(), ZCComponentType.FORM, "Add Order", "Add_Order", 1), true)!!
        val value = form.getField("Invoice")!!.recordValue!!
        val file = File(context.filesDir, "invoice.txt").apply { writeText("INV-1 total 25.00") }
        // The record value carries the stream, path, name and selected flag that doFileUpload
        // works from. After upload it holds the server's stored name, ending in _invoice.txt, and
        // the flag is cleared.
        value.fileValue = file.inputStream()
        value.filePath = file.path
        value.fileName = "invoice.txt"
        value.isFileSelected = true
        FileUploader.doFileUpload(value, form)
        assertTrue(value.value.endsWith("_invoice.txt"))
        assertFalse(value.isFileSelected)
        assertEquals("INV-1 total 25.00", server.state.storedFiles[value.value]!!.decodeToString())
        // a content provider's stream may report nothing available: the whole file still goes up
        value.fileValue = object : FilterInputStream(file.inputStream()) { override fun available() = 0 }
        // The first upload cleared isFileSelected, so it is set again before the second one.
        value.isFileSelected = true
        FileUploader.doFileUpload(value, form)
        assertEquals("INV-1 total 25.00", server.state.storedFiles[value.value]!!.decodeToString())
    }

    @Test
    fun logsEveryCallAndSendsTheErrorReport() = runBlocking {
        ZOHOCreator.getApplicationList(false)
        ZCAPI.writeLogMessage("test", "a message")
        // After one API call and one written log line, the access-information file mentions the
        // applications call.
        val report = File(ZCAPI.getFilePathOfUserAccessedInformations()!!).readText()
        assertTrue(report.contains("applications"))
        var reported: String? = null
        // reportError goes through the host's MobileInterface, so the recording one installed here
        // must receive the same message.
        ZOHOCreator.setMobileInterface(RecordingMobileInterface { reported = it })
        ZOHOCreator.reportError(context, "it broke", true, emptyList(), object : TaskStatusCallback {
            override fun onSuccess() {}
            override fun onFailure() {}
        })
        assertEquals("it broke", reported)
    }

    @Test
    fun fieldInputUpdatesDependentFields() = runBlocking {
        val form = ZOHOCreatorFormUtil.getSelectedForm(ZCComponent(ordersApp(), ZCComponentType.FORM, "Add Order", "Add_Order", 1), true)!!
        val product = form.getField("Product")!!
        product.recordValue!!.choiceValue = product.recordValue!!.choices.first { it.key == "Notebook" }
        // Each field change is followed by its input handler. Choosing Notebook fills Price with
        // 4.00, and Quantity 3 then gives Total 12.00, three times 4.00.
        runInputThread(product, form)
        assertEquals("4.00", form.getField("Price")!!.recordValue!!.value)
        val quantity = form.getField("Quantity")!!
        quantity.recordValue!!.value = "3"
        runInputThread(quantity, form)
        assertEquals("12.00", form.getField("Total")!!.recordValue!!.value)
        // a record is added to the lookup through the form it looks up
        ZOHOCreatorFormUtil.getFormForAddToLookup(product)
        // The call's effect is read off the field: its lookupForm becomes Add_Product.
        assertEquals("Add_Product", product.lookupForm!!.componentLinkName)
    }

    /**
     * Runs OnUserInputThread on its own thread and joins it, so the dependent fields are updated
     * before the caller's assertions read them.
     */
    private fun runInputThread(field: ZCField, form: ZCForm) {
        val thread = OnUserInputThread(field, form)
        thread.start()
        thread.join()
    }
}

/** The records database as the app's helper answers it: offline rows of one form. */
private class OfflineRows(private val rows: Map<String, Map<String, String>>) : ZCRecordsDBHelper {
    override fun insertIntoZCAppTable(application: ZCApplication) {}
    override fun storeComponentsInfoInTable(application: ZCApplication, sectionList: List<ZCSection>) {}
    /**
     * Every map key is an offline record id; the table name and fetch flag are ignored.
     */
    override fun getOfflineEntriesRecIdList(offlineTableName: String, fetchFromLocalDb: Boolean) = rows.keys.toMutableList()
    override fun getActionCompLinkNameFromOfflineTable(loadRecentlyAdded: Boolean) = HashMap<Int, HashMap<String, String>>()
    override fun getValueOfColumnFromViewDetails(columnName: String, tableName: String): String? = null
    override fun getOfflinedFormsList() = listOf<String>()
    override fun getRowsCount(tableName: String) = rows.size
    override fun getImageBitmap(imageId: String): ByteArray? = null
    override fun isTableAvailable(tableName: String) = true
    override fun isAllTablesDeleted() = false
    /**
     * Returns a copy of the row's column map as a HashMap; an id not in the map throws
     * NoSuchElementException from getValue.
     */
    override fun readValueFromTableWithRecId(tableName: String, recordId: String) = HashMap(rows.getValue(recordId))
    override fun readValueFromTableBasedOnColumnValue(tableName: String, columnName: String, columnValue: String, columnToRead: String): String? = null
    override fun deleteValueFromOfflineSubmissionsTable(tableName: String, recordId: String, recordState: Int) {}
    override fun storeViewRecords(tableName: String, report: ZCReport, records: List<ZCRecord>) {}
    override fun readViewRecords(tableName: String) = listOf<HashMap<String, String>>()
    override fun deleteViewTable(tableName: String) {}
}
