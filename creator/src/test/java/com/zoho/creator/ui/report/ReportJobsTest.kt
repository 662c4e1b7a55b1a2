/*
 * Runs one report job per test, opening the report screens the way the app does and driving them
 * with taps, menus, popup lists and dialogs, then checking both the screens and the state held by
 * the creator server. Robolectric does not launch the screens an activity starts; the helpers read
 * each recorded intent from the opener's shadow, build that activity themselves, and for
 * result-based flows deliver the result back through the opener's result registry. Loads finish on
 * background work, so most checks poll with waitUntil rather than idling once. setUp starts the
 * server and registers the report modules, and tests that need the form or page screens register
 * that module's helper themselves. tearDown clears the records database helper and the section
 * list, which are process-wide.
 */
package com.zoho.creator.ui.report

import android.os.Looper
import androidx.activity.ComponentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.startCreatorServer
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.ReportActivity
import com.zoho.creator.ui.report.base.SummaryImagePreviewActivity
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.base.FilePreviewActivity
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper
import com.zoho.creator.ui.form.FormActivity
import com.zoho.creator.ui.form.FormModuleUIHelperImpl
import com.zoho.creator.ui.form.R as FormR
import com.zoho.creator.ui.base.R as BaseR
import com.zoho.creator.ui.report.base.ZCReportUIUtil
import com.zoho.creator.ui.base.OfflineHelper
import com.zoho.creator.framework.utils.ZOHOCreator
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import com.zoho.creator.ui.report.base.actions.ui.ReportActionContainerActivity
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.ui.report.base.comments.CommentsLayout
import com.zoho.creator.ui.report.base.comments.MentionsEditText
import com.zoho.creator.ui.report.base.comments.RecordCommentsActivity
import com.zoho.creator.ui.report.base.detailview.DetailViewFragment
import com.zoho.creator.ui.report.base.detailview.DetailViewListActivity
import creatorserver.CreatorServer
import com.zoho.creator.ui.base.HostActivity
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCComponentViewContainer
import com.zoho.creator.ui.base.interfaces.PageModuleUIHelper
import com.zoho.creator.ui.page.PageActivity
import com.zoho.creator.ui.page.PageModuleUIHelperImpl
import com.zoho.creator.ui.report.listreport.ListReportFragment
import com.zoho.creator.ui.report.listreport.TabletReportActionsDialogFragment
import com.zoho.creator.ui.base.ZCComponentBaseFragment
import com.zoho.creator.ui.report.pivot.PivotReportFragment
import com.zoho.creator.ui.report.listreport.viewmodels.ListReportViewModel
import com.zoho.creator.ui.report.base.ZCReportEventListener
import com.zoho.creator.ui.report.base.ZCReportDelegate
import com.zoho.creator.ui.report.base.RecordListAdapter
import androidx.lifecycle.ViewModelProvider
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCOpenUrl
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** One test per report job, through the report screens as the app opens them, against the creator server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReportJobsTest {
    private lateinit var server: CreatorServer

    @Before
    fun setUp() {
        server = startCreatorServer()
        registerReportModules()
    }

    @After
    fun tearDown() {
        // keepOffline installs an in-memory database here; clearing it stops a later test's report
        // from finding this test's kept tables.
        ZOHOCreator.setRecordsDBHelper(null)
        // The section lists some tests set would stand for the licence check's answer in the next class.
        ZOHOCreator.setCurrentSectionList(null)
        server.stop()
    }

    private fun openListReport(): ReportActivity {
        openComponent(ZCComponentType.REPORT, "All Orders", "All_Orders")
        // Built without an intent: the screen opens the component that openComponent has just set.
        val activity = Robolectric.buildActivity(ReportActivity::class.java).setup().get()
        // Returns only once at least one record row is on screen, so callers can tap rows straight
        // away.
        waitUntil { recordRows(activity).isNotEmpty() }
        return activity
    }

    /**
     * Without the list view (not inflated yet, or the tablet table layout in its place) this gives
     * an empty list rather than failing.
     */
    private fun recordRows(activity: ReportActivity): List<List<String>> =
        activity.findViewById<RecyclerView>(R.id.list_report_recyclerview)?.let { rowsOf(it) } ?: emptyList()

    @Test
    fun aReportLinkOpensTheReportScreenWithTheScreenOfTheReportsKind() {
        val app = openComponent(ZCComponentType.REPORT, "All Orders", "All_Orders").zcApp
        val components = runBlocking { ZOHOCreator.getComponentDetails(app, mutableListOf("All_Orders", "Orders_Pivot")) }
        // The report link looks for its target among the current sections, so both reports are
        // placed in one section.
        ZOHOCreator.setCurrentSectionList(listOf(ZCSection(app, "Sales", "Sales", false, "11", null, false).apply { addComponents(components) }))
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // Both report kinds go through the same link path; only the fragment the screen picks for
        // each one differs.
        for ((link, screen) in listOf("All_Orders" to ListReportFragment::class.java, "Orders_Pivot" to PivotReportFragment::class.java)) {
            ZCBaseUtil.openUrl("#Report:$link", host, null, null, ZCOpenUrl.WindowType.NEW_WINDOW, "", 21, null)
            val intent = shadowOf(host).nextStartedActivityForResult.intent
            assertEquals(ReportActivity::class.java.name, intent.component!!.className)
            val activity = Robolectric.buildActivity(ReportActivity::class.java, intent).setup().get()
            // The report's fragment sits one level down, in the child fragment manager of the
            // activity's own fragments.
            val shown = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            // Comparing with a one-element list also checks that exactly one report fragment is
            // shown.
            assertEquals(listOf(screen), shown.map { it.javaClass })
            assertEquals(link, (shown.single() as ZCComponentBaseFragment<*>).componentToLoad!!.componentLinkName)
        }
    }

    @Test
    fun aListReportShowsItsKeptRecordsThenTheServersPagesRefreshesAndSelects() {
        val component = openComponent(ZCComponentType.REPORT, "All Orders", "All_Orders")
        keepOffline(component, InMemoryRecordsDB())
        val orders = server.state.formRecords("orders", "Add_Order")
        // Adds IDs 5001 to 5203; with the two seeded orders the server then holds 2 + 203 = 205
        // records, the count awaited below.
        for (i in 1..203) {
            orders.put(org.json.JSONObject().put("ID", (5000 + i).toString()).put("Customer", "Customer $i").put("Status", "Open"))
        }
        val firstShown = mutableListOf<String>()
        // Only the first loaded report is noted, which is the offline copy, before any server page
        // arrives.
        ZCReportDelegate.addReportEventListener(object : ZCReportEventListener {
            override fun onReportLoaded(context: android.content.Context, report: com.zoho.creator.framework.model.components.report.ZCReport) {
                if (firstShown.isEmpty()) firstShown.addAll(report.records.map { it.recordId })
            }
        })
        val activity = Robolectric.buildActivity(ReportActivity::class.java).setup().get()
        val count = { activity.findViewById<TextView>(R.id.footer_record_count_view)?.text?.toString() }
        // The footer shows the server's total, not the number of records loaded so far.
        waitUntil { count() == "205 Records" }
        // The records kept offline show first, then the server's first page replaces them.
        assertEquals(listOf("4001", "4002"), firstShown)
        val report = { ViewModelProvider(listReportOf(activity))[ListReportViewModel::class.java].requireReportFromLiveData() }
        // The first page holds 200 of the 205 records; the other 5 come with the next page.
        assertEquals(200, report().records.size)
        val list = activity.findViewById<RecyclerView>(R.id.list_report_recyclerview)
        // Bringing the last row into view makes the list ask for the next page, after which the
        // report holds all 205 records.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        rowsOf(list)
        waitUntil { report().records.size == 205 }

        menuAction(activity, "More").performClick()
        // Picking Delete from the "More" popup puts the list into bulk selection, where a tap
        // selects a row instead of opening it.
        pickFromPopup("Delete")
        list.scrollToPosition(0)
        rowViewOf(list, "Globex").performClick()
        val selected = activity.findViewById<TextView>(R.id.bulk_selection_count_view)
        // The count reads selected over all records, so one tapped row gives "1 / 205" although
        // only 200 rows were on the first page.
        assertEquals("1 / 205", selected.text.toString())
        activity.findViewById<View>(R.id.bulk_selection_select_all_button_layout).performClick()
        assertEquals("205 / 205", selected.text.toString())
        // Back leaves bulk selection instead of closing the screen.
        activity.onBackPressed()
        assertFalse((list.adapter as RecordListAdapter).isBulkActionMode)

        // Removes the first seeded order on the server, so a refresh should show 204 records with
        // the second seeded order first.
        orders.remove(0)
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.swiperefreshview)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { count() == "204 Records" && recordRows(activity).firstOrNull()?.firstOrNull() == "Globex" }
    }

    private fun listReportOf(activity: ReportActivity): ListReportFragment =
        activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<ListReportFragment>().single()

    /** The orders report as a tablet opens it (run under a tablet's qualifiers), once its two rows show. */
    private fun openTableReport(): ReportActivity {
        openComponent(ZCComponentType.REPORT, "All Orders", "All_Orders")
        val activity = Robolectric.buildActivity(ReportActivity::class.java).setup().get()
        // The tablet layout shows a table instead of the list; both seeded orders have to be rows
        // before the test goes on.
        waitUntil { activity.findViewById<RecyclerView>(R.id.table_recycler_view)?.let { rowsOf(it) }?.size == 2 }
        return activity
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun onATabletAReportIsATableWithItsColumnsSelectionAndAggregates() {
        val activity = openTableReport()
        val table = { activity.findViewById<RecyclerView>(R.id.table_recycler_view) }
        assertEquals(listOf("Customer", "Product", "Quantity", "Price", "Total", "Status", "Invoice"),
            textsIn(activity.findViewById(R.id.table_header_scrollview)))
        // The first row has six texts for seven columns; the CSV export below shows the Invoice
        // column empty for both orders.
        assertEquals(listOf("Acme", "Pen", "10", "2.50", "25.00", "Open"), rowsOf(table()).first())
        rowViewOf(table(), "Acme").performClick()
        val sheet = { activity.findViewById<View>(R.id.summary_bottom_sheet_fragment_container)?.let { textsIn(it) } ?: emptyList() }
        // On a tablet a tapped row opens its summary in a bottom sheet on the same screen rather
        // than a new one.
        waitUntil { sheet().containsAll(listOf("Customer", "Acme", "Quantity", "10")) }

        menuAction(activity, "More").performClick()
        pickFromPopup("Delete")
        rowViewOf(table(), "Globex").performClick()
        val count = activity.findViewById<TextView>(R.id.bulk_selection_count_view)
        // Only the tapped second row is checked.
        assertEquals(listOf(false, true), (0 until 2).map { table().getChildAt(it).findViewById<android.widget.CheckBox>(R.id.table_record_checkbox).isChecked })
        assertEquals("1 / 2", count.text.toString())
        activity.findViewById<View>(R.id.table_report_bulkaction_select_all_checkbox).performClick()
        assertEquals("2 / 2", count.text.toString())

        // Tapping the footer's record count opens the aggregate drawer.
        activity.findViewById<View>(R.id.footer_record_count_view).performClick()
        val drawer = activity.findViewById<ViewGroup>(R.id.aggregate_summary_container)
        // The drawer slides open as it is drawn, which the test does not do; its content is read.
        val summary = { drawer.getChildAt(0)?.let { textsIn(it) } ?: emptyList() }
        // Total : 37.00 is 25.00 + 12.00 from the Total column; for Quantity, 10 and 3 give min 3,
        // max 10 and average 13 / 2 = 6.50.
        waitUntil { summary().contains("Total : 37.00") }
        assertTrue(summary().toString(), summary().containsAll(listOf("2 Records", "Quantity", "Min : 3", "Max : 10", "Average : 6.50")))
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun onATabletSearchIsADialogOverTheTableAndItsResultReloadsTheTable() {
        val activity = openTableReport()
        val table = { activity.findViewById<RecyclerView>(R.id.table_recycler_view) }
        openFooterActionView(activity, ZCActionType.SEARCH).performClick()
        // On a tablet, search opens as a dialog fragment, which is a child fragment of the report,
        // not a new screen.
        val dialogs = { activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<TabletReportActionsDialogFragment>() }
        waitUntil { dialogs().isNotEmpty() }
        val screen = dialogs().single().requireView()
        val columns = screen.findViewById<RecyclerView>(R.id.multisearch_listview)
        rowViewOf(columns, "Customer").performClick()
        waitUntil { screen.findViewById<ListView>(R.id.listview) != null }
        val operators = screen.findViewById<ListView>(R.id.listview)
        // The operator is picked by its label, whatever its position in the list; the view
        // argument can be null here.
        operators.performItemClick(null, (0 until operators.count).first { operators.getItemAtPosition(it) == "contains" }, 0)
        screen.findViewById<EditText>(R.id.search_condition_value_input).setText("glo")
        screen.findViewById<View>(R.id.doneActionLayout).performClick()
        // The first done closes the condition and brings back the column list, whose Customer row
        // now shows the condition.
        waitUntil { rowsOf(columns).first() == listOf("Customer", "contains glo") }
        screen.findViewById<View>(R.id.doneActionLayout).performClick()
        // The second done applies the search; only one seeded customer's name contains "glo".
        waitUntil { rowsOf(table()).map { it.first() } == listOf("Globex") }
    }

    /** Taps the list's row of [customer] and opens the screen it starts, as the system would. */
    private fun openSummaryOf(activity: ReportActivity, customer: String): DetailViewListActivity {
        val list = activity.findViewById<RecyclerView>(R.id.list_report_recyclerview)
        recordRows(activity)
        // Takes the first laid-out row whose first text is the customer; it throws if that row is
        // not on screen.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { textsIn(it).firstOrNull() == customer }
        row.performClick()
        // The row starts the summary for a result; the intent is taken off the shadow and built
        // here.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DetailViewListActivity::class.java.name, started.intent.component!!.className)
        val summary = Robolectric.buildActivity(DetailViewListActivity::class.java, started.intent).setup().get()
        // The page shows its number and comments first; its fields come once its blocks are fetched.
        waitUntil { summaryTexts(summary).contains(customer) }
        return summary
    }

    private fun summaryTexts(summary: DetailViewListActivity): List<String> {
        val pager = summary.findViewById<ViewPager2>(R.id.viewpager) ?: return emptyList()
        // The pager is laid out at a fixed phone size so ViewPager2 attaches and resumes its page
        // fragments in the test.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1080, 1920)
        // Fragments are searched at the activity level and one level down; the page shown is the
        // resumed DetailViewFragment with a view.
        val page = summary.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments + it }
            .filterIsInstance<DetailViewFragment>().firstOrNull { it.isResumed && it.view != null } ?: return emptyList()
        return textsIn(page.requireView())
    }

    @Test
    fun aTappedRecordOpensItsSummaryPagesToTheNextAndShowsAnEditAsSaved() {
        val activity = openListReport()
        val summary = openSummaryOf(activity, "Acme")
        val texts = summaryTexts(summary)
        // "1 of 2" is the pager's position among the report's two records.
        assertTrue(texts.toString(), texts.containsAll(listOf("1 of 2", "Customer", "Acme", "Product", "Pen", "Quantity", "10")))
        summary.findViewById<ViewPager2>(R.id.viewpager).currentItem = 1
        // Paging to the second item shows the second record and "2 of 2".
        waitUntil { summaryTexts(summary).contains("2 of 2") }
        assertTrue(summaryTexts(summary).contains("Globex"))

        // Edit: the form opens on the record; once it is submitted the summary shows the record as saved.
        ZCBaseDelegate.setUIModuleHelper(FormModuleUIHelper::class.java, FormModuleUIHelperImpl())
        menuAction(summary, "Edit").performClick()
        val request = shadowOf(summary).nextStartedActivityForResult
        val form = Robolectric.buildActivity(FormActivity::class.java, request.intent).setup().get()
        val customer = { form.findViewById<ViewGroup>(FormR.id.form_fields_container)?.findViewWithTag<View>("Customer")?.findViewById<EditText>(FormR.id.fieldValueEditText) }
        // The form fills its fields from the record after loading, so the test waits for the
        // customer field's value.
        waitUntil { customer()?.text?.toString() == "Globex" }
        customer()!!.setText("Globex Corp")
        val submit = form.findViewById<ViewGroup>(FormR.id.form_buttons_container).getChildAt(0).findViewById<View>(FormR.id.buttonSubmit)
        val time = android.os.SystemClock.uptimeMillis()
        // The submit button is pressed with a touch down and up pair, the same way the form tests
        // tap it.
        submit.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        submit.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, 1f, 1f, 0))
        // Index 1 is the edited second record; the wait ends once the server holds the new value
        // and the form has set RESULT_OK.
        waitUntil { server.state.formRecords("orders", "Add_Order").getJSONObject(1).getString("Customer") == "Globex Corp" && shadowOf(form).resultCode == android.app.Activity.RESULT_OK }
        // The summary started the form through its result registry, so the form's result is handed
        // back here with the same request code.
        summary.activityResultRegistry.dispatchResult(request.requestCode, shadowOf(form).resultCode, shadowOf(form).resultIntent)
        waitUntil { summaryTexts(summary).contains("Globex Corp") }
    }

    @Test
    fun aCrmChoicesRecordIsShownAgainWhenTheScreenTurns() {
        openComponent(ZCComponentType.REPORT, "All Orders", "All_Orders")
        // A record value with one choice is passed through the shared user object together with
        // the ISCRMCHOICES extra.
        val account = ZCRecordValue(ZCField("Account", ZCFieldType.SINGLE_LINE, "Account"), "")
        account.addChoices(listOf(ZCChoice("71", "Acme")))
        ZCBaseUtil.setUserObject("ZCRECORDVALUE", account)
        val intent = android.content.Intent(ApplicationProvider.getApplicationContext(), DetailViewListActivity::class.java).putExtra("ISCRMCHOICES", true)
        // recreate() destroys and rebuilds the activity, as a screen rotation does; the same label
        // and choice must show afterwards.
        val summary = Robolectric.buildActivity(DetailViewListActivity::class.java, intent).setup().recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Account", "Acme"), textsIn(summary.findViewById(R.id.fragment_place)))
    }

    /**
     * The view and all its descendants in depth-first order, the root first.
     */
    private fun allViews(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { allViews(group.getChildAt(it)) } } ?: emptyList())

    private fun shownPage(summary: DetailViewListActivity): View {
        // summaryTexts is called for its layout of the pager, so the shown page has a resumed
        // fragment and a view.
        summaryTexts(summary)
        // Same lookup as summaryTexts, but first throws when no page is shown yet instead of
        // returning empty.
        return summary.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments + it }
            .filterIsInstance<DetailViewFragment>().first { it.isResumed && it.view != null }.requireView()
    }

    @Test
    fun aRecordShowsItsImageWhosePreviewHasItsInfoAndDownloadAndItsUrlOpens() {
        openComponent(ZCComponentType.REPORT, "All Suppliers", "All_Suppliers")
        val summary = openSummaryOf(Robolectric.buildActivity(ReportActivity::class.java).setup().get().also { a -> waitUntil { recordRows(a).isNotEmpty() } }, "Paper Mill")
        // The image counts as loaded only once its ImageView holds a BitmapDrawable that is not a
        // ZCViewUtil.AsyncDrawable.
        val image = { allViews(shownPage(summary)).firstOrNull { it is android.widget.ImageView && it.drawable is android.graphics.drawable.BitmapDrawable && it.drawable !is ZCViewUtil.AsyncDrawable } }
        waitUntil { image() != null }

        allViews(shownPage(summary)).filterIsInstance<TextView>().first { it.text.toString() == "https://papermill.example.com" }.performClick()
        val link = shadowOf(summary).nextStartedActivity
        // The link can be handed on as the intent's data or as one of its extras; either satisfies
        // the check.
        assertTrue(link.toString(), link.dataString == "https://papermill.example.com" || link.extras?.keySet()?.any { link.extras!!.get(it) == "https://papermill.example.com" } == true)

        image()!!.performClick()
        // The image tap starts SummaryImagePreviewActivity, which in turn starts
        // FilePreviewActivity; each is built from the last recorded intent.
        val chooser = Robolectric.buildActivity(SummaryImagePreviewActivity::class.java, shadowOf(summary).nextStartedActivity).setup().get()
        // visible() attaches the preview's window so its menu item views can become visible.
        val preview = Robolectric.buildActivity(FilePreviewActivity::class.java, shadowOf(chooser).nextStartedActivity).setup().visible().get()
        val info = preview.findViewById<View>(BaseR.id.file_info_menuitem)
        // Info and download show only once the preview is ready for them, so the test waits for
        // both.
        waitUntil { info.visibility == View.VISIBLE && preview.findViewById<View>(BaseR.id.file_download_menuitem).visibility == View.VISIBLE }
        info.performClick()
        assertEquals("7501_logo", preview.findViewById<TextView>(BaseR.id.zc_file_preview_info_file_name_text_view).text.toString())
        assertEquals("PNG", preview.findViewById<TextView>(BaseR.id.zc_file_preview_info_file_type_text_view).text.toString())
        // The dimensions are filled in after the info panel opens, so they are polled separately
        // from name and type.
        waitUntil { preview.findViewById<TextView>(BaseR.id.zc_file_preview_info_image_dimension_text_view).text.toString() == "24 x 16" }
    }

    @Test
    fun aSubformRowsLinkOpensThatRowsSummary() {
        openComponent(ZCComponentType.REPORT, "All Invoices", "All_Invoices")
        val summary = openSummaryOf(Robolectric.buildActivity(ReportActivity::class.java).setup().get().also { a -> waitUntil { recordRows(a).isNotEmpty() } }, "Walk-in")
        val rows = allViews(shownPage(summary)).filterIsInstance<TextView>().first { it.text.contains("Stapler") }
        val text = rows.text as android.text.Spanned
        // The span over the row's text is found by its covered text, and its onClick is called
        // directly in place of a tap on that text.
        text.getSpans(0, text.length, android.text.style.ClickableSpan::class.java).first { text.substring(text.getSpanStart(it), text.getSpanEnd(it)).contains("Stapler") }.onClick(rows)
        // The span starts its screen from the application context, so the intent is read from the
        // application's shadow rather than the summary's.
        val started = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        val row = Robolectric.buildActivity(DetailViewListActivity::class.java, started).setup().get()
        waitUntil { summaryTexts(row).containsAll(listOf("Item", "Stapler", "Qty", "2")) }
        // The row's summary shows only the tapped subform row's values, not those of the invoice's
        // other rows.
        assertFalse(summaryTexts(row).contains("Pen"))
    }

    @Test
    fun aRelatedBlockListsTheRecordsThatPointAtTheRecord() {
        openComponent(ZCComponentType.REPORT, "All Products", "All_Products")
        val summary = openSummaryOf(Robolectric.buildActivity(ReportActivity::class.java).setup().get().also { a -> waitUntil { recordRows(a).isNotEmpty() } }, "Pen")
        waitUntil { summaryTexts(summary).containsAll(listOf("Orders", "Acme")) }
        // Only orders pointing at this product are listed; the second seeded order is for another
        // product.
        assertFalse(summaryTexts(summary).contains("Globex"))
    }

    private fun commentsShown(comments: RecordCommentsActivity): List<String> {
        val list = comments.findViewById<RecyclerView>(R.id.comments_recyclerview)
        // A tall height lets every comment be laid out as a child, so textsIn sees them all.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return textsIn(list)
    }

    @Test
    fun recordCommentsAreReadAndAddedWithMentionsAndReplies() {
        val summary = openSummaryOf(openListReport(), "Acme")
        // The comment count opens the comments screen for a result.
        summary.findViewById<View>(R.id.comment_count_view).performClick()
        val started = shadowOf(summary).nextStartedActivityForResult.intent
        val comments = Robolectric.buildActivity(RecordCommentsActivity::class.java, started).setup().get()
        waitUntil { commentsShown(comments).contains("Customer asked for a discount") }
        assertTrue(commentsShown(comments).contains("Ravi"))

        val input = comments.findViewById<MentionsEditText>(R.id.comment_input_edittext)
        // Typing "@" and part of a name asks for mention suggestions; exactly one user matches.
        input.append("@Ja")
        val suggestions = { comments.findViewById<RecyclerView>(R.id.suggestions_recyclerview) }
        waitUntil { suggestions()?.adapter?.itemCount == 1 }
        // The suggestion list is measured and laid out so it has a child row to tap.
        suggestions()!!.measure(0, 0)
        suggestions()!!.layout(0, 0, 1080, 400)
        suggestions()!!.getChildAt(0).performClick()
        // Choosing the suggestion puts the user's name in the input; the appended text follows it.
        input.text!!.append("please ship")
        comments.findViewById<View>(R.id.add_comment_btn_container).performClick()
        waitUntil { commentsShown(comments).contains("Jane please ship") }
        val stored = server.state.formComments("orders", "4001")
        val added = stored.last()
        assertEquals("Jane please ship", added.getString("content"))
        // The stored comment keeps its mention as a user id alongside the plain content.
        assertEquals("7000001", added.getJSONArray("mentions").getJSONObject(0).getString("user_id"))

        // The reply button on the first comment row marks the next comment as a reply, shown by
        // the reply bar.
        comments.findViewById<RecyclerView>(R.id.comments_recyclerview).getChildAt(0).findViewById<View>(R.id.reply_btn).performClick()
        waitUntil { comments.findViewById<View>(R.id.reply_notification_container).visibility == View.VISIBLE }
        input.setText("Discount approved")
        comments.findViewById<View>(R.id.add_comment_btn_container).performClick()
        waitUntil { server.state.formComments("orders", "4001").any { it.getString("content") == "Discount approved" } }
        assertEquals(9001L, server.state.formComments("orders", "4001").last().getLong("parent_id"))
        waitUntil { commentsShown(comments).contains("Discount approved") }
        val title = { comments.findViewById<TextView>(R.id.actionBarTitle).text.toString() }
        // Three comments: the seeded one, the one with the mention, and the reply.
        assertEquals("3 Comments", title())

        // The reply is deleted after "Delete this reply?": it leaves the list and the count drops.
        val list = comments.findViewById<RecyclerView>(R.id.comments_recyclerview)
        val reply = (0 until list.childCount).map { list.getChildAt(it) }.first { textsIn(it).contains("Discount approved") }
        // The long press is delivered by calling onItemLongClick directly with the row's comment
        // layout, its adapter position, holder and a touch point.
        comments.findViewById<CommentsLayout>(R.id.comments_layout_continer)
            .onItemLongClick(reply.findViewById(R.id.comment_layout), list.getChildAdapterPosition(reply), list.getChildViewHolder(reply), android.graphics.PointF(10f, 10f))
        pickFromPopup("Delete")
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !commentsShown(comments).contains("Discount approved") }
        assertTrue(server.state.formComments("orders", "4001").none { it.getString("content") == "Discount approved" })
        assertEquals(listOf("Customer asked for a discount", "Jane please ship"),
            commentsShown(comments).filter { it == "Customer asked for a discount" || it == "Jane please ship" })
        // Deleting the reply brings the title count from 3 down to 2.
        assertEquals("2 Comments", title())

        // Set on its list again, the comments' adapter still lists them.
        val adapter = list.adapter
        // Setting the same adapter again rebinds every row from it, checking the adapter still
        // holds the comments after the delete.
        list.adapter = null
        list.adapter = adapter
        assertTrue(commentsShown(comments).contains("Jane please ship"))
    }

    private fun openFooterActionView(activity: ReportActivity, type: ZCActionType): View {
        val footer = activity.findViewById<ViewGroup>(R.id.footer_menu_layout)
        // Each footer action view is tagged with its ZCActionType; first throws if the footer has
        // no action of that type.
        return (0 until footer.childCount).map { footer.getChildAt(it) }.first { it.tag == type }
    }

    /** Taps the footer's action of [type]; the screen it starts opens, as the system would. */
    private fun openFooterAction(activity: ReportActivity, type: ZCActionType): ReportActionContainerActivity {
        openFooterActionView(activity, type).performClick()
        return startedScreen(activity)
    }

    private fun startedScreen(from: android.app.Activity): ReportActionContainerActivity {
        // peek leaves the recorded intent on the shadow, so done() can still take it with its
        // request code.
        val started = shadowOf(from).peekNextStartedActivityForResult().intent
        return Robolectric.buildActivity(ReportActionContainerActivity::class.java, started).setup().get()
    }

    /** Taps the toolbar's done button and hands the screen's result back to the screen that opened it. */
    private fun done(screen: ReportActionContainerActivity, opener: android.app.Activity) {
        screen.findViewById<View>(R.id.doneActionLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The done tap has to finish the screen; a screen still open means its input was not
        // accepted.
        assertTrue(screen.isFinishing)
        val request = shadowOf(opener).nextStartedActivityForResult
        // The screens start others from fragments, whose results come back through the activity's result registry.
        (opener as ComponentActivity).activityResultRegistry.dispatchResult(request.requestCode, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    @Test
    fun searchAndGroupCriteriaAreAppliedAndTheRecordsReload() {
        val activity = openListReport()
        val search = openFooterAction(activity, ZCActionType.SEARCH)
        val columns = search.findViewById<RecyclerView>(R.id.multisearch_listview)
        rowViewOf(columns, "Customer").performClick()
        // The column tap starts the condition screen from the search screen, not from the report.
        val condition = startedScreen(search)
        val operators = condition.findViewById<ListView>(R.id.listview)
        operators.performItemClick(null, (0 until operators.count).first { operators.getItemAtPosition(it) == "contains" }, 0)
        condition.findViewById<EditText>(R.id.search_condition_value_input).setText("glo")
        // The condition's result goes back to the search screen, whose Customer row then shows it.
        done(condition, search)
        assertEquals(listOf("Customer", "contains glo"), rowsOf(columns).first())
        // The search screen's result goes back to the report, which reloads with the condition
        // applied.
        done(search, activity)
        waitUntil { recordRows(activity).map { it.first() } == listOf("Globex") }

        val group = openFooterAction(activity, ZCActionType.GROUP_BY)
        rowViewOf(group.findViewById(R.id.multisearch_listview), "Status").performClick()
        // Picking the Status column opens a list dialog; its first option is taken.
        ShadowDialog.getLatestDialog().let { it as androidx.appcompat.app.AlertDialog }.listView.performItemClick(null, 0, 0)
        done(group, activity)
        // The search still applies, so grouping gives two rows: the "Shipped" group header, then
        // its single record.
        waitUntil { recordRows(activity) == listOf(listOf("Shipped"), recordRows(activity).getOrNull(1)) && recordRows(activity).size == 2 }
        assertEquals("Globex", recordRows(activity)[1].first())
    }

    private fun menuAction(activity: android.app.Activity, title: String): View {
        // Invalidating and idling rebuilds the options menu, so item visibility matches the
        // screen's current state.
        activity.invalidateOptionsMenu()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = shadowOf(activity).optionsMenu
        // The item is matched by title among visible items, and its action view is returned for
        // tapping.
        return (0 until menu.size()).map { menu.getItem(it) }.first { it.title == title && it.isVisible }.actionView!!
    }

    @Test
    fun aRecordIsDeletedFromItsSummaryAfterConfirmation() {
        val summary = openSummaryOf(openListReport(), "Acme")
        menuAction(summary, "Delete").performClick()
        val confirm = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // One order remains on the server once the delete goes through.
        waitUntil { server.state.formRecords("orders", "Add_Order").length() == 1 }
        assertEquals("4002", server.state.formRecords("orders", "Add_Order").getJSONObject(0).getString("ID"))
        // The action's loader is a dialog too; the message is the one that says something.
        waitUntil { (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).findViewById<TextView>(android.R.id.message)?.text.isNullOrEmpty().not() &&
            ShadowDialog.getLatestDialog() != confirm }
        val message = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Record deleted", message.findViewById<TextView>(android.R.id.message)!!.text.toString())
        message.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Once the message is dismissed, the summary shows the remaining record.
        waitUntil { summaryTexts(summary).contains("Globex") }
    }

    /** The message of the latest alert once it is one that has a message, then its button taken. */
    private fun takeAlert(): String {
        // Loading dialogs have no message text; the wait skips them until a showing alert with a
        // message is the latest dialog.
        waitUntil { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.let { it.isShowing && !it.findViewById<TextView>(android.R.id.message)?.text.isNullOrEmpty() } == true }
        val alert = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val text = alert.findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The neutral button is pressed if it is visible, otherwise the positive one; it throws if
        // neither is.
        listOf(android.content.DialogInterface.BUTTON_NEUTRAL, android.content.DialogInterface.BUTTON_POSITIVE).map { alert.getButton(it) }.first { it != null && it.visibility == View.VISIBLE }.performClick()
        return text
    }

    @Test
    fun aSeededCustomActionRunsItsScriptAndItsLink() {
        val list = openListReport()
        val summary = openSummaryOf(list, "Acme")
        menuAction(summary, "More").performClick()
        pickFromPopup("Mark shipped")
        // The action's script shows two messages in turn, each read and dismissed by takeAlert.
        assertEquals("Order marked shipped", takeAlert())
        assertEquals("The customer is told by mail", takeAlert())
        // The script also changed the first order's status on the server.
        assertEquals("Shipped", server.state.formRecords("orders", "Add_Order").getJSONObject(0).getString("Status"))

        menuAction(summary, "More").performClick()
        pickFromPopup("Track parcel")
        // The tracking link may come as the intent's data or in its extras; peek leaves it
        // recorded.
        waitUntil { shadowOf(summary).peekNextStartedActivity()?.let { it.dataString ?: it.extras.toString() }?.contains("parcels.example.com/track") == true }
        // Back, with the link handed on: the report lists its records with their count
        summary.finish()
        // receiveResult hands the finished summary's result to the report, as coming back from it
        // does.
        shadowOf(list).receiveResult(summary.intent, shadowOf(summary).resultCode, shadowOf(summary).resultIntent)
        // The count is awaited only once the footer is shown, so text in a hidden footer does not
        // end the wait.
        waitUntil { list.findViewById<TextView>(R.id.footer_record_count_view)?.takeIf { it.isShown }?.text?.toString() == "2 Records" }
        assertEquals(listOf("Acme", "Globex"), recordRows(list).map { it.first() })
    }

    /** Picks [name] from the popup list the last tap opened. */
    private fun pickFromPopup(name: String) {
        val list = findList(shadowOf(androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()).latestPopupWindow.contentView)!!
        // An item matches by its String value, or else by the first text of its row view.
        val position = (0 until list.count).first { (list.getItemAtPosition(it) as? String ?: list.adapter.getView(it, null, list).let { v -> textsIn(v).firstOrNull() }) == name }
        // The row view is passed with the click, as a real tap on that row would pass it.
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
    }

    /**
     * Depth-first search for the first ListView, the view itself included.
     */
    private fun findList(view: View): ListView? = view as? ListView ?: (view as? ViewGroup)?.let { group ->
        (0 until group.childCount).firstNotNullOfOrNull { findList(group.getChildAt(it)) }
    }

    @Test
    @Config(shadows = [RecordingPrintManager::class])
    fun theReportIsPrintedAfterTheAuditAndExportedAsAFile() {
        val activity = openListReport()
        // The printed list is shared across tests, so it is emptied before this test checks it.
        RecordingPrintManager.printed.clear()
        menuAction(activity, "More").performClick()
        pickFromPopup("Print")
        waitUntil { RecordingPrintManager.printed.isNotEmpty() }
        assertTrue(RecordingPrintManager.printed.single().second is com.zoho.creator.ui.base.print.AndroidViewPrintAdapter)

        menuAction(activity, "More").performClick()
        pickFromPopup("Export")
        pickFromPopup("Export all records")
        val downloads = shadowOf(activity.getSystemService(android.content.Context.DOWNLOAD_SERVICE) as android.app.DownloadManager)
        waitUntil { downloads.requestCount == 1 }
        // The shadow's request id is not fixed; the first id from 0 to 1 that has a request is
        // used.
        val request = shadowOf((0L..1L).firstNotNullOf { downloads.getRequest(it) })
        assertEquals("All_Orders.csv", request.title)
        // the file the download manager fetches (with the request's headers) holds the report's rows
        fun rows(request: org.robolectric.shadows.ShadowDownloadManager.ShadowRequest) = java.net.URL(request.uri.toString()).openConnection()
            .apply { request.requestHeaders.forEach { setRequestProperty(it.first, it.second) } }.getInputStream().bufferedReader().readLines()
        // The header row, then one line per record; the trailing comma is the empty Invoice
        // column.
        assertEquals(listOf("Customer,Product,Quantity,Price,Total,Status,Invoice", "Acme,Pen,10,2.50,25.00,Open,", "Globex,Notebook,3,4.00,12.00,Shipped,"),
            rows(request))

        // the records chosen for export, and only they, are in its file
        menuAction(activity, "More").performClick()
        pickFromPopup("Export")
        pickFromPopup("Export selected records")
        rowViewOf(activity.findViewById(R.id.list_report_recyclerview), "Globex").performClick()
        // With one record selected, the menu item's title is in the singular.
        menuAction(activity, "Export selected record").performClick()
        waitUntil { downloads.requestCount == 2 }
        assertEquals(listOf("Customer,Product,Quantity,Price,Total,Status,Invoice", "Globex,Notebook,3,4.00,12.00,Shipped,"),
            rows(shadowOf((0L..3L).mapNotNull { downloads.getRequest(it) }.last())))
    }

    /** Keeps the report offline in [db] as the offline setup does; the names of the tables stored. */
    private fun keepOffline(component: ZCComponent, db: InMemoryRecordsDB): List<String> {
        ZOHOCreator.setRecordsDBHelper(db)
        val finished = mutableListOf<String>()
        runBlocking {
            // Runs the offline save to its end; the progress callbacks are ignored.
            ZCReportUIUtil.saveReportOffline(ApplicationProvider.getApplicationContext(), component.zcApp, component, -1, false, null, true,
                object : OfflineHelper {
                    override fun initialDownloadStarted(tableName: String, totalCount: Int, isResumeFlow: Boolean) {}
                    override fun setProgress(tableName: String, requestTime: String, isFinished: Boolean) {}
                    override fun isCancelled(tableName: String) = false
                    // A table is added on finish whether or not the download succeeded.
                    override fun setFinished(tableName: String, isSuccess: Boolean) { finished.add(tableName) }
                    // A download error throws, failing the test with the exception as cause.
                    override fun setErrorOccurred(tableName: String, exception: Exception?) { throw AssertionError(exception) }
                })
        }
        return finished
    }

    @Test
    fun aReportIsKeptOfflineInItsViewTable() {
        val component = openComponent(ZCComponentType.REPORT, "All Orders", "All_Orders")
        val db = InMemoryRecordsDB()
        val finished = keepOffline(component, db)
        val table = "zcViewOffline_jane_orders_All_Orders"
        assertEquals(listOf(table), finished)
        // The rows are read back in the order the records were stored.
        assertEquals(listOf("Acme", "Globex"), db.readViewRecords(table).map { it["Customer"] })
        // registered in view_details on its first download, then marked done
        assertEquals(mapOf("TABLE_NAME" to table, "VIEW_DISP_NAME" to "All Orders", "APP_OWNER" to "jane", "APP_LINK_NAME" to "orders",
            "COMP_LINK_NAME" to "All_Orders", "TOTAL_RECORDS_COUNT" to "2", "START_INDEX" to "1", "STATUS" to "1", "DOWNLOADED_COUNT" to "2"),
            db.viewDetails[table]!!.filterKeys { it != "ONE_DOWNLOAD_REQUEST_TIME" && it != "IS_DOWNLOAD_COMPLETION_VIEWED" })
        // The component itself remembers the name of the table it was kept in.
        assertEquals(table, component.offlineStoredTableName)
    }

    @Test
    fun aReportEmbeddedInAPageShowsItsRecordsThere() {
        ZCBaseDelegate.setUIModuleHelper(PageModuleUIHelper::class.java, PageModuleUIHelperImpl())
        val app = openComponent(ZCComponentType.REPORT, "All Orders", "All_Orders").zcApp
        val components = runBlocking { ZOHOCreator.getComponentDetails(app, mutableListOf("All_Orders", "Orders_Overview")) }
        ZOHOCreator.setCurrentSectionList(listOf(ZCSection(app, "Sales", "Sales", false, "11", null, false).apply { addComponents(components) }))
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        ZCBaseUtil.openUrl("#Page:Orders_Overview", host, null, null, ZCOpenUrl.WindowType.NEW_WINDOW, "", 21, null)
        val page = Robolectric.buildActivity(PageActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().get()
        waitUntil {
            // The embedded report's fragment may sit at the activity level or one level down, so
            // both are searched.
            val report = page.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments + it }.filterIsInstance<ListReportFragment>().firstOrNull()
            report?.view?.let { rowsOf(it.findViewById(R.id.list_report_recyclerview)) }?.map { it.first() } == listOf("Acme", "Globex")
        }
        val report = page.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments + it }.filterIsInstance<ListReportFragment>().single()
        // Inside a page the report runs in the default embed container.
        assertEquals(ZCComponentViewContainer.Type.DEFAULT_EMBED_CONTAINER, report.viewContainer.type)
        // Pull to refresh is off for an embedded report.
        assertFalse(report.requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefreshview).isEnabled)
    }

    @Test
    fun pivotReportShowsTheServersPivotPage() {
        openComponent(ZCComponentType.PIVOT_TABLE, "Orders Pivot", "Orders_Pivot")
        val activity = Robolectric.buildActivity(ReportActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.pivot_webview)
        waitUntil { shadowOf(webView).lastLoadedUrl != null }
        val url = shadowOf(webView).lastLoadedUrl
        // The pivot screen loads the server's pivot page by URL rather than drawing the pivot
        // itself.
        assertTrue(url, url.endsWith("/jane/orders/report-embed/Orders_Pivot"))
        val page = java.net.URL(url).readText()
        // The page is fetched directly; its sums per status match the Total column: 25.0 for the
        // open order and 12.0 for the shipped one.
        assertTrue(page, page.contains("<td>Open</td><td>25.0</td>") && page.contains("<td>Shipped</td><td>12.0</td>"))
    }
}
