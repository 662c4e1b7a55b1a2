/*
 * Runs each form feature end to end through FormActivity: a test opens a form, enters values
 * through the field views or through the screen a field starts, then checks the loaded form's
 * record values, the views and what the server state stored. Robolectric records the activities a
 * screen starts without launching them, so each screen a field opens for a result is built here
 * from the captured intent, driven, and its result code and intent are handed back to the form
 * with receiveResult. That runs the form's result path as a real return would. Work done off the
 * main thread is awaited with waitFor. The helpers called unqualified here, such as openForm,
 * type, submit, fieldLayout and server, come from FormTestBase.
 */
package com.zoho.creator.ui.form

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ListView
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper
import com.zoho.creator.ui.report.base.ReportModuleUIHelperImpl
import com.zoho.creator.ui.report.base.detailview.DetailViewListActivity
import com.zoho.creator.ui.report.textsIn
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** One test per form job (FO1-FO13), through the form screen as the app opens it, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class FormJobsTest : FormTestBase() {

    /**
     * The qualifiers give a 320 by 470 dp screen, the narrow width that the button-row check below
     * is made on. The test submits a product, then fetches the report through the report API, so
     * the value is checked after a full round trip.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h470dp")
    fun aFilledFormIsSubmittedAndItsRecordIsReadBack() {
        val activity = openForm("Add_Product", "Add Product").get()
        type(activity, "Name", "Stapler")
        type(activity, "Price", "7.25")

        submit(activity)
        // Waiting for the form's success toast means the submit has finished before the report is
        // fetched.
        waitFor { ShadowToast.getTextOfLatestToast() == "Product added" }

        // getReport is a suspend call, so runBlocking holds the test thread until the report is
        // back.
        val report = runBlocking {
            ZOHOCreatorReportUtil.getReport(false, ZCComponent(ZOHOCreator.getCurrentApplication(), ZCComponentType.REPORT, "All Products", "All_Products", -1))
        }
        // single fails when the report holds no Stapler or more than one, so a double submit would
        // also fail here.
        val stapler = report.records.single { it.getRecordValue("Name").value == "Stapler" }
        assertEquals("7.25", stapler.getRecordValue("Price").value)
        // The form is ready for the next record; the report that opened it refreshes when shown again.
        waitFor { editText(activity, "Name").text.isEmpty() }
        // The form has set RESULT_OK, the result its caller receives when the form closes.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)

        // A form's three buttons on a narrow screen each get their whole width; a custom button's
        // script sets a field, which stays in the open form.
        val invoice = openForm("Add_Invoice", "Add Invoice").visible().get()
        // The controller is made visible so the button row is laid out; idle runs the pending
        // main-thread work before any widths are read.
        idle()
        val row = invoice.findViewById<android.view.ViewGroup>(R.id.form_buttons_container)
        // Add_Invoice shows three buttons, the count the width rule is checked over.
        assertEquals(3, row.childCount)
        for (button in (0 until row.childCount).map { row.getChildAt(it) }) {
            // The laid-out width is read first, because measure(0, 0) asks for the button's
            // unconstrained size; the laid-out width must be at least that size, and the right
            // edge must stay inside the row.
            val width = button.width
            button.measure(0, 0)
            assertTrue(width >= button.measuredWidth && button.right <= row.width)
        }
        // The loaded form object is kept so the identity check below can tell that the script
        // changed the open form rather than loading a new one.
        val form = fragment(invoice).loadedForm
        tapButton(invoice, 2)
        // Both the script's toast and the end of the field calls are awaited before the Customer
        // text is read.
        waitFor { ShadowToast.getTextOfLatestToast() == "Sample filled" && fieldCallsDone(invoice) }
        // === compares identity: the same form instance must still be loaded after the script ran.
        assertTrue(form === fragment(invoice).loadedForm)
        assertEquals("Sample Co", editText(invoice, "Customer").text.toString())
    }

    /**
     * Fills one field of each type on Field_Types, then checks the raw JSON the server stored, so
     * each field's submitted format is checked, not only what its view shows.
     */
    @Test
    fun eachFieldTypeTakesItsInput() {
        val activity = openForm("Field_Types").get()
        type(activity, "Email", "ann@example.com")
        type(activity, "Count", "42")
        editText(activity, "Due").performClick()
        // Tapping the date field leaves a DatePickerDialog, which the test sets and confirms
        // directly.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months start at 0, so 2 is March: 2024, 2, 5 is stored as 05-Mar-2024.
        picker.updateDate(2024, 2, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Row 2 of Priority's inline list is the choice stored as High below.
        clickItem(inlineList(activity, "Priority"), 2)
        // Tapping rows 0 and then 2 of the Tags list stores two tags in that order, Urgent then
        // Support.
        clickItem(inlineList(activity, "Tags"), 0)
        clickItem(inlineList(activity, "Tags"), 2)
        // A tap on Agree's fieldLayout view turns it on, which the server stores as the string
        // true.
        fieldLayout(activity, "Agree")!!.findViewById<View>(R.id.fieldLayout).performClick()
        // The digits go in without a country code, yet the stored value carries +91 in front of
        // them.
        fieldLayout(activity, "Phone")!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextPhoneNumber).setText("9876543210")
        // The two parts of the name are typed into their own boxes and stored as one object with
        // first_name and last_name keys.
        fieldLayout(activity, "Contact_Name")!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextFirstName).setText("Ann")
        fieldLayout(activity, "Contact_Name")!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextLastName).setText("Lee")
        idle()

        submit(activity)
        // The server state is polled rather than a toast, so this wait does not rest on the form's
        // success message.
        waitFor { server.state.recordsOf("orders", "Field_Types").isNotEmpty() }

        // single also checks that the submit stored exactly one record.
        val record = server.state.recordsOf("orders", "Field_Types").single()
        assertEquals("ann@example.com", record.getString("Email"))
        assertEquals("42", record.getString("Count"))
        assertEquals("05-Mar-2024", record.getString("Due"))
        assertEquals("High", record.getString("Priority"))
        // The JSON array is turned into a list, so both the count and the order of the tags are
        // compared.
        assertEquals(listOf("Urgent", "Support"), record.getJSONArray("Tags").let { tags -> (0 until tags.length()).map { tags.getString(it) } })
        assertEquals("true", record.getString("Agree"))
        assertEquals("+919876543210", record.getString("Phone"))
        val name = record.getJSONObject("Contact_Name")
        assertEquals("Ann", name.getString("first_name"))
        assertEquals("Lee", name.getString("last_name"))
        // its report shows the name as the form does
        val report = runBlocking {
            ZOHOCreatorReportUtil.getReport(false, ZCComponent(ZOHOCreator.getCurrentApplication(), ZCComponentType.REPORT, "Field Type Entries", "Field_Type_Entries", -1))
        }
        // The report gives the name as one display value, first and last name joined by a space.
        assertEquals("Ann Lee", report.records.single().getRecordValue("Contact_Name").displayValue)
    }

    /**
     * Picks a Product from its lookup sheet and waits for Price to change; then types a Status the
     * field does not list as its other choice and checks it is submitted.
     */
    @Test
    fun aLookupChoiceIsPickedFromItsSheetAndRunsTheFieldsCall() {
        val activity = openForm("Add_Order", "Add Order").get()
        editText(activity, "Product").performClick()
        idle()
        // single fails if the tap opened no sheet or more than one.
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<SingleSelectBottomSheetFragment>().single()
        val list = sheet.requireView().findViewById<ListView>(R.id.bottom_sheet_list_view)
        // The rows the sheet shows (the choices themselves are filled off the main thread).
        waitFor { list.adapter?.let { rows -> (0 until rows.count).map { (rows.getItem(it) as ZCChoice).key } } == listOf("Pen", "Notebook") }

        // Row 1 is Notebook, the second of the two keys awaited above.
        clickItem(list, 1)

        // Price is set by the field's call that follows the pick, so 4.00 is awaited before the
        // choice is checked.
        waitFor { editText(activity, "Price").text.toString() == "4.00" }
        assertEquals("Notebook", editText(activity, "Product").text.toString())
        // The key is also read from the loaded form, since the text in the view alone does not
        // show that the record value changed.
        assertEquals("Notebook", fragment(activity).loadedForm!!.getField("Product")!!.recordValue!!.choiceValue!!.key)

        // A status the field doesn't list is typed as its "other" choice, and submitted.
        editText(activity, "Status").performClick()
        idle()
        // last takes the sheet opened most recently, since the Product sheet can still be in the
        // fragment manager.
        val statusSheet = activity.supportFragmentManager.fragments.filterIsInstance<SingleSelectBottomSheetFragment>().last()
        val statuses = statusSheet.requireView().findViewById<ListView>(R.id.bottom_sheet_list_view)
        // The labels are compared, and the third row, Other, is the entry for a value the field
        // does not list.
        assertEquals(listOf("Open", "Shipped", "Other"), (0 until statuses.adapter.count).map { (statuses.adapter.getItem(it) as ZCChoice).value })
        // After row 2, Other, is picked, its text box takes the free value, and dismissing the
        // sheet puts that value on the field.
        clickItem(statuses, 2)
        statusSheet.otherChoiceValueEditText!!.setText("On hold")
        statusSheet.dismiss()
        idle()
        assertEquals("On hold", editText(activity, "Status").text.toString())
        type(activity, "Customer", "Ann")
        submit(activity)
        waitFor { ShadowToast.getTextOfLatestToast() == "Order added" }
        // last takes the newest stored order, the one this submit added.
        assertEquals("On hold", records("Add_Order").last().getString("Status"))
    }

    /**
     * On the same 320 by 470 dp screen, picks two colours and closes the sheet, then checks that
     * the sheet's Select all fits inside the display and picks every choice.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h470dp")
    fun severalChoicesArePickedInTheMultiSelectSheet() {
        val activity = openForm("Field_Types").get()
        editText(activity, "Colors").performClick()
        idle()
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<MultiSelectBottomSheetFragment>().single()
        val list = sheet.requireView().findViewById<ListView>(R.id.bottom_sheet_list_view)
        // At least five rows must be bound before row 4 is tapped.
        waitFor { (list.adapter?.count ?: 0) >= 5 }
        // Rows 0 and 4 are Red and Blue, which the field then shows as Red, Blue.
        clickItem(list, 0)
        clickItem(list, 4)
        // Closing the sheet with cancel_text_view keeps the picked choices on the field, as the
        // wait below checks.
        sheet.requireView().findViewById<View>(R.id.cancel_text_view).performClick()
        idle()

        waitFor { editText(activity, "Colors").text.toString() == "Red, Blue" }
        assertEquals(listOf("Red", "Blue"), fragment(activity).loadedForm!!.getField("Colors")!!.recordValue!!.choiceValues.map { it.key })

        // On a phone's screen the sheet's Select all lies on the screen, below the choices, and picks all twelve.
        editText(activity, "Colors").performClick()
        idle()
        val again = activity.supportFragmentManager.fragments.filterIsInstance<MultiSelectBottomSheetFragment>().single()
        val bar = again.requireView().findViewById<View>(R.id.select_all_choices_frameLayout)
        // getLocationOnScreen fills x then y; index 1 is the top, and the top plus the bar's
        // height must not pass the display's height in pixels.
        val top = IntArray(2).also { bar.getLocationOnScreen(it) }[1]
        assertTrue("Select all at $top", bar.isShown && top + bar.height <= context.resources.displayMetrics.heightPixels)
        again.requireView().findViewById<View>(R.id.select_all_layout).performClick()
        again.requireView().findViewById<View>(R.id.cancel_text_view).performClick()
        idle()
        // Select all followed by closing the sheet leaves all twelve of the field's choices on the
        // record value.
        waitFor { fragment(activity).loadedForm!!.getField("Colors")!!.recordValue!!.choiceValues.size == 12 }
    }

    /**
     * Adds a subform row through a second FormActivity opened for that row, then deletes it from
     * the row listing, following Item_Count, which the form's scripts keep up to date.
     */
    @Test
    fun subformRowsAreAddedAndRemovedAndTheirScriptsRun() {
        val controller = openForm("Add_Invoice", "Add Invoice")
        val activity = controller.get()
        editText(activity, "Items").performClick()
        // The Items tap starts a row-entry screen for a result; its intent carries isSubFormEntry
        // set to true.
        val rowIntent = shadowOf(activity).nextStartedActivityForResult
        assertTrue(rowIntent.intent.getBooleanExtra("isSubFormEntry", false))

        // The row screen is built from the captured intent and filled once its Item field exists.
        val row = Robolectric.buildActivity(FormActivity::class.java, rowIntent.intent).setup().get()
        waitFor { fieldLayout(row, "Item") != null }
        type(row, "Item", "Paper")
        type(row, "Qty", "3")
        submit(row)
        // The row screen finishes after its submit; its result code and intent are then handed to
        // the parent form.
        waitFor { row.isFinishing }
        shadowOf(activity).receiveResult(rowIntent.intent, shadowOf(row).resultCode, shadowOf(row).resultIntent)
        // Item_Count is set by a script when the row is added, so waiting for 1 also shows that
        // the script ran.
        waitFor { editText(activity, "Item_Count").text.toString() == "1" }
        assertEquals("1 row", editText(activity, "Items").text.toString())

        // With one row present, the same tap starts the row listing screen instead.
        editText(activity, "Items").performClick()
        val listIntent = shadowOf(activity).nextStartedActivityForResult
        val listing = Robolectric.buildActivity(SUBFormRecordListingActivity::class.java, listIntent.intent).setup().get()
        // The listing's delete removes its one row, and passing its result back brings the
        // parent's count to 0.
        listing.findViewById<View>(R.id.subform_row_delete).performClick()
        shadowOf(activity).receiveResult(listIntent.intent, shadowOf(listing).resultCode, shadowOf(listing).resultIntent)
        waitFor { editText(activity, "Item_Count").text.toString() == "0" }
        assertEquals(0, fragment(activity).loadedForm!!.getField("Items")!!.subFormEntriesSize)
    }

    @Test
    fun anARModelIsChosenFromTheFieldsSets() {
        val activity = openForm("Field_Types").get()
        fieldLayout(activity, "Model")!!.findViewById<View>(R.id.fieldValueEditText).performClick()
        idle()
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<ARModelBottomSheetFragment>().single()
        // The sets load in the background, so both set names must be there before the list is laid
        // out.
        waitFor { sheet.arViewModel.arSets.map { it.name } == listOf("Furniture", "Posters") }
        val models = sheet.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.ar_recyclerview)
        // The list is measured and laid out by hand at 1080 by 2000 px, since the screen was never
        // made visible; that binds the rows that findViewHolderForAdapterPosition needs.
        models.measure(0, 0)
        models.layout(0, 0, 1080, 2000)
        // The thumbnails load in the background: each is in (or its error placeholder) before the test goes on,
        // else one would land in a later test's set-up.
        val thumbnailShown = { view: View -> view.findViewById<android.widget.ImageView>(R.id.ar_model_thumbnail_imageview)?.drawable != null }
        // Only rows that have a thumbnail view are checked, so the two set header rows are left
        // out.
        waitFor { (0 until models.childCount).map { models.getChildAt(it) }.filter { it.findViewById<View>(R.id.ar_model_thumbnail_imageview) != null }.all(thumbnailShown) }
        // Rows: Furniture, Chair, Couch, Posters, Launch poster.
        models.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()

        // The field's own thumbnail is awaited too, so its load also ends inside this test.
        waitFor { fieldLayout(activity, "Model")!!.findViewById<ZCCustomTextView>(R.id.modelNameTextView).text.toString() == "Couch" && thumbnailShown(fieldLayout(activity, "Model")!!) }
        // m2 is the id stored on the record value for the Couch picked at position 2.
        assertEquals("m2", fragment(activity).loadedForm!!.getField("Model")!!.recordValue!!.selectedARModel!!.id)
    }

    @Test
    fun aConnectionTheFormUsesIsAuthorisedWithANewAccountOrAnotherConnectionsAccount() {
        // The current application is switched to helpdesk, the app whose authorisations are read
        // back from the server state below.
        ZOHOCreator.setCurrentApplication(com.zoho.creator.framework.model.ZCApplication("team", "Help Desk", "helpdesk", true, null))
        /** Opens the form, then the connection screen it asks for; its options laid out. */
        fun connectionScreen(): Pair<FormActivity, androidx.recyclerview.widget.RecyclerView> {
            // Each call opens a new form screen, so the second call starts from the authorisation
            // the first pass saved.
            val activity = openForm("Add_Ticket", "Add Ticket").get()
            // peekNextStartedActivityForResult leaves the intent in the queue until the connection
            // screen has been asked for; nextStartedActivityForResult then takes it.
            waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
            val screen = Robolectric.buildActivity(FormActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
            val options = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.connection_auth_options_recyclerview)
            waitFor { options.adapter != null }
            // A fixed 1080 by 2400 px layout gives every option row, the last one included, a view
            // holder.
            options.measure(0, 0)
            options.layout(0, 0, 1080, 2400)
            return screen to options
        }
        val (screen, options) = connectionScreen()
        // Rows: the info card, the other connection of the service to reuse (a header, then Outbox), then "link new account".
        options.findViewHolderForAdapterPosition(options.adapter!!.itemCount - 1)!!.itemView.findViewById<View>(R.id.link_new_account_container).performClick()
        val fields = screen.findViewById<android.view.ViewGroup>(R.id.form_fields_container)
        // The new-account form shows three fields, account, region and server, each found below by
        // its view tag.
        waitFor { fields.childCount == 3 }

        fields.findViewWithTag<View>("account").findViewById<ZCCustomEditText>(R.id.fieldValueEditText).setText("desk@mail")
        pickConnectionChoice(screen, "region", 0)
        pickConnectionChoice(screen, "server", 0)
        tap(screen.findViewById<android.view.ViewGroup>(R.id.form_buttons_container).getChildAt(0).findViewById(R.id.buttonSubmit))

        // The connection screen finishes after the new account is saved, and the server then holds
        // one ledger authorisation named as typed.
        waitFor { screen.isFinishing }
        assertEquals(listOf("desk@mail"), server.state.authorizationsOf("helpdesk", "ledger").map { it.getString("name") })

        // Opened again, the form asks for Outbox, which reuses Ledger's account under a name typed in the tapped row.
        val (reuseScreen, reuseOptions) = connectionScreen()
        // Row 2 is tapped, then the list is laid out again so the changed row is rebound before
        // its views are looked up.
        reuseOptions.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        reuseOptions.layout(0, 0, 1080, 2400)
        // The holder is fetched again after the new layout rather than reused from before the tap.
        val ledger = reuseOptions.findViewHolderForAdapterPosition(2)!!.itemView
        ledger.findViewById<ZCCustomEditText>(R.id.authname_edittext).setText("Help desk")
        ledger.findViewById<View>(R.id.reuse_button).performClick()
        waitFor { reuseScreen.isFinishing }
        // The outbox authorisation is saved under the name typed in the row, not under the
        // account's own name.
        assertEquals(listOf("Help desk"), server.state.authorizationsOf("helpdesk", "outbox").map { it.getString("name") })

        // Without the info card the options start at their header, and "link new account" stays last.
        val adapter = reuseOptions.adapter as com.zoho.creator.ui.base.connection.ConnectionAuthOptionsAdapter
        adapter.setNeedToShowInfoCard(false)
        // The view type of every position is read, so both the count, three, and the order are
        // compared.
        assertEquals(listOf(4, 6, 2), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
    }


    @Test
    fun aPhotoFromTheCameraOrTheGalleryIsUploadedAndKeptOnTheRecord() {
        // The camera, audio and storage permissions are granted up front, so none of the flows
        // below stops at a permission request.
        shadowOf(androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_MEDIA_IMAGES)
        // The device's gallery holds one picture, beach.jpg.
        device.Device.setUp(androidx.test.core.app.ApplicationProvider.getApplicationContext())
        // The content uri of image id 1 in the external images table, the one picture set up
        // above.
        val pictureUri = android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)
        val picture = device.MediaStoreProvider.files(pictureUri).single()
        // registerInputStreamSupplier makes openInputStream on this uri return a new stream of the
        // picture's bytes on each call.
        shadowOf(context.contentResolver).registerInputStreamSupplier(pictureUri) { picture.inputStream() }
        val picked = Intent().setData(pictureUri)

        // From the chooser: the camera's photo, then the camera screen's gallery, then the chooser's gallery.
        for (source in listOf("camera", "camera's gallery", "gallery")) {
            // Each source gets a new form, so the Photo value checked belongs to that pass only.
            val activity = openForm("Field_Types").get()
            fieldLayout(activity, "Photo")!!.findViewById<View>(R.id.fieldValueBeforeSelect).performClick()
            idle()
            // Row 1 of the chooser is the gallery and row 0 the camera; both camera cases go
            // through the camera screen.
            clickItem(ShadowDialog.getLatestDialog().findViewById(R.id.alertDialogListview), if (source == "gallery") 1 else 0)
            val screenIntent = shadowOf(activity).nextStartedActivityForResult
            if (source == "gallery") {
                // For the gallery the picked uri goes straight back as the result, with no other
                // screen.
                shadowOf(activity).receiveResult(screenIntent.intent, android.app.Activity.RESULT_OK, picked)
            } else {
                // The controller is kept so the camera screen can be taken through pause, stop and
                // destroy after it finishes.
                val cameraScreen = Robolectric.buildActivity(com.zoho.creator.ui.camera.CameraActivity::class.java, screenIntent.intent).setup()
                val camera = cameraScreen.get()
                idle()
                if (source == "camera") {
                    camera.findViewById<View>(com.zoho.creator.ui.camera.R.id.captureButton).performClick()
                } else {
                    camera.findViewById<View>(com.zoho.creator.ui.camera.R.id.galleryButton).performClick()
                    // The camera screen's own gallery is answered with the same picked uri.
                    shadowOf(camera).receiveResult(shadowOf(camera).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, picked)
                }
                waitFor { camera.isFinishing }
                // The closed screen goes away; what it had started (the shutter's flash) has run.
                cameraScreen.pause().stop().destroy()
                // idleFor moves the looper clock 300 ms ahead, so delayed callbacks the camera
                // screen posted run now rather than in a later test.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
                shadowOf(activity).receiveResult(screenIntent.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
            }

            val photo = fragment(activity).loadedForm!!.getField("Photo")!!.recordValue!!
            // The wait ends when the value is a path starting with /, isFileSelected is false and
            // the field calls are done; storedFiles must then hold the file under that path.
            waitFor { photo.value.startsWith("/") && !photo.isFileSelected && fieldCallsDone(activity) }
            assertEquals(View.VISIBLE, fieldLayout(activity, "Photo")!!.findViewById<View>(R.id.previewLayoutAfterSelect).visibility)
            assertTrue(server.state.storedFiles.containsKey(photo.value))
            // The first argument is the failure message; a camera capture must not end in
            // _beach.jpg, and both gallery paths must.
            assertEquals(source, source != "camera", photo.value.endsWith("_beach.jpg"))
            type(activity, "Email", "ann@example.com")
            submit(activity)
            // any is used because the records of the earlier passes are stored too; one of them
            // must contain this pass's path.
            waitFor { server.state.recordsOf("orders", "Field_Types").any { it.getString("Photo").contains(photo.value) } }
        }
        // A video field's Record video opens the app's recorder.
        val activity = openForm("Field_Types").get()
        fieldLayout(activity, "Clip")!!.findViewById<View>(R.id.mediaFieldValueEditText).performClick()
        // Row 1 of the Clip field's chooser is Record video, which must start VideoRecordActivity.
        clickItem(ShadowDialog.getLatestDialog().findViewById(R.id.alertDialogListview), 1)
        assertEquals(com.zoho.creator.ui.camera.VideoRecordActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun aSignatureDrawnOnTheBoardIsPutOnTheField() {
        val activity = openForm("Field_Types").get()
        editText(activity, "Sign").performClick()
        val signIntent = shadowOf(activity).nextStartedActivityForResult
        // visible gives the board a window and a size, so the pad takes touch events.
        val board = Robolectric.buildActivity(SignatureFieldActivity::class.java, signIntent.intent).setup().visible().get()
        idle()
        val container = board.findViewById<android.view.ViewGroup>(R.id.containerSigLayout)
        // The pad is the first child of the container's last child.
        val pad = (container.getChildAt(container.childCount - 1) as android.view.ViewGroup).getChildAt(0)
        // All three events share one time stamp; x goes 10, 60, 120 at y 20, which draws one
        // stroke.
        val time = android.os.SystemClock.uptimeMillis()
        for ((action, x) in listOf(android.view.MotionEvent.ACTION_DOWN to 10f, android.view.MotionEvent.ACTION_MOVE to 60f, android.view.MotionEvent.ACTION_UP to 120f)) {
            pad.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, action, x, 20f, 0))
        }
        board.findViewById<View>(R.id.doneActionLayout).performClick()
        shadowOf(activity).receiveResult(signIntent.intent, shadowOf(board).resultCode, shadowOf(board).resultIntent)

        val sign = fragment(activity).loadedForm!!.getField("Sign")!!.recordValue!!
        // The uploaded file's key ends in Sign.png.
        waitFor { server.state.storedFiles.keys.any { it.endsWith("Sign.png") } && !sign.isFileSelected && fieldCallsDone(activity) }
        // The signature is kept both as a file under the app's files directory and as a Bitmap on
        // the record value.
        assertTrue(sign.filePath, sign.filePath.startsWith(context.filesDir.path))
        assertEquals(View.VISIBLE, fieldLayout(activity, "Sign")!!.findViewById<View>(R.id.signatureContainerLayout).visibility)
        assertTrue(sign.fileValue is android.graphics.Bitmap)
    }

    /**
     * RecordingMediaRecorder from device shadows MediaRecorder for this test only; a short
     * recording is made, uploaded and played back in the form's player.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = [device.RecordingMediaRecorder::class])
    fun aRecordedAudioIsUploadedAndPlayedBack() {
        shadowOf(androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>())
            .grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        val activity = openForm("Field_Types").get()
        fieldLayout(activity, "Voice")!!.findViewById<View>(R.id.mediaFieldValueEditText).performClick()
        val recordIntent = shadowOf(activity).nextStartedActivityForResult
        // The recorder screen is started with a 30 000 ms limit in RECORD_DURATION.
        assertEquals(30_000, recordIntent.intent.getIntExtra("RECORD_DURATION", 0))
        val recorder = Robolectric.buildActivity(AudioRecordActivity::class.java, recordIntent.intent).setup().get()
        recorder.findViewById<View>(R.id.recordBtnLayout).performClick()
        recorder.findViewById<View>(R.id.stopButtonLayout).performClick()
        waitFor { recorder.isFinishing }
        shadowOf(activity).receiveResult(recordIntent.intent, shadowOf(recorder).resultCode, shadowOf(recorder).resultIntent)

        val voice = fragment(activity).loadedForm!!.getField("Voice")!!.recordValue!!
        // The stored file must match the local recording byte for byte, so the upload's content is
        // checked, not only its name.
        waitFor { server.state.storedFiles.any { it.key.endsWith(voice.fileName) && it.value.contentEquals(java.io.File(voice.filePath).readBytes()) } && !voice.isFileSelected && fieldCallsDone(activity) }
        val playBack = fieldLayout(activity, "Voice")!!.findViewById<View>(R.id.playBackLayout)
        assertEquals(View.VISIBLE, playBack.visibility)

        // Played back in the form's own player (no other app plays audio on the device).
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
            org.robolectric.shadows.util.DataSource.toDataSource(context, android.net.Uri.fromFile(java.io.File(voice.filePath))),
            org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(4_000, 0))
        // The media info registered above gives ShadowMediaPlayer a length of 4 000 ms for this
        // file, which the dialog's timer shows as 0:04.
        playBack.performClick()
        idle()
        // Row 0 of the playback chooser is the form's own player.
        clickItem(ShadowDialog.getLatestDialog().findViewById(R.id.alertDialogListview), 0)
        assertEquals("0:04", ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(R.id.decreasingTimer).text.toString())
    }

    /**
     * Pauses a recording before stopping it and checks that the file is still uploaded, with the
     * same RecordingMediaRecorder shadow.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = [device.RecordingMediaRecorder::class])
    fun aRecordingPausedBeforeItsStopIsUploadedToo() {
        shadowOf(androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>())
            .grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        val activity = openForm("Field_Types").get()
        fieldLayout(activity, "Voice")!!.findViewById<View>(R.id.mediaFieldValueEditText).performClick()
        val recordIntent = shadowOf(activity).nextStartedActivityForResult
        val recorder = Robolectric.buildActivity(AudioRecordActivity::class.java, recordIntent.intent).setup().get()
        recorder.findViewById<View>(R.id.recordBtnLayout).performClick()
        recorder.findViewById<View>(R.id.pauseBtnLayout).performClick()
        // The user taps stop once the paused segment is saved (its task, on the serial executor, is over).
        val paused = java.util.concurrent.CountDownLatch(1)
        // A task queued on SERIAL_EXECUTOR runs only after the tasks queued before it, so once the
        // latch opens, the pause's saving task has ended.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute { paused.countDown() }
        // await has no timeout, so the test blocks until that queued task runs.
        paused.await()
        idle()
        recorder.findViewById<View>(R.id.stopButtonLayout).performClick()
        waitFor { recorder.isFinishing }
        shadowOf(activity).receiveResult(recordIntent.intent, shadowOf(recorder).resultCode, shadowOf(recorder).resultIntent)

        val voice = fragment(activity).loadedForm!!.getField("Voice")!!.recordValue!!
        // Here only the file name is matched, not the bytes.
        waitFor { server.state.storedFiles.any { it.key.endsWith(voice.fileName) } && !voice.isFileSelected && fieldCallsDone(activity) }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = [device.PlacesGeocoder::class])
    fun anAddressIsPlacedByTheGeocoderAndMovedOnTheMap() {
        // The PlacesGeocoder shadow answers this address with these coordinates.
        device.PlacesGeocoder.places["1 Main Street"] = 12.9716 to 77.5946
        val activity = openForm("Field_Types").get()
        val office = fieldLayout(activity, "Office")!!
        val line1 = office.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextAddressLine1)
        line1.requestFocus()
        line1.setText("1 Main Street")
        fragment(activity).requestFocusToDummyView()
        val value = fragment(activity).loadedForm!!.getField("Office")!!.recordValue!!
        // Both the record value's latitude and the shown latitude, longitude text must be there.
        waitFor { value.latitude == "12.9716" && fieldLayout(activity, "Office")!!.findViewById<ZCCustomTextView>(R.id.fieldValueLatLng).text.toString() == "12.9716, 77.5946" }

        fieldLayout(activity, "Office")!!.findViewById<View>(R.id.backgroundForLatLong).performClick()
        val mapIntent = shadowOf(activity).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(AdjustLocationForAddressActivity::class.java, mapIntent.intent).setup().visible().get()
        val mapFragment = screen.supportFragmentManager.findFragmentById(R.id.mapView) as com.google.android.gms.maps.SupportMapFragment
        var camera: com.google.android.gms.maps.GoogleMap? = null
        // getMapAsync hands over the map once it is ready; the test keeps it to read its camera.
        mapFragment.getMapAsync { camera = it }
        // The camera has flown to the address (its zoom is the screen's 16).
        waitFor { camera?.cameraPosition?.zoom == 16f }
        assertEquals("12.9716", screen.findViewById<ZCCustomTextView>(R.id.latitudeTextView).text.toString())
        // A drag to the left moves the map's centre east.
        val map = mapFragment.requireView()
        val time = android.os.SystemClock.uptimeMillis()
        // A 100 px drag to the left at y 500, from x 500 to 400, with one time stamp for all three
        // events.
        for ((action, x) in listOf(android.view.MotionEvent.ACTION_DOWN to 500f, android.view.MotionEvent.ACTION_MOVE to 400f, android.view.MotionEvent.ACTION_UP to 400f)) {
            map.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, action, x, 500f, 0))
        }
        // The longitude shown after the drag is read once and used as the expected value in every
        // check below.
        val east = screen.findViewById<ZCCustomTextView>(R.id.longitudeTextView).text.toString().toDouble()
        assertTrue(east > 77.5946)
        screen.findViewById<View>(R.id.updateLocationView).performClick()
        shadowOf(activity).receiveResult(mapIntent.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        idle()

        // The field shows latitude, comma, space and the new longitude; a sideways drag leaves the
        // latitude as it was.
        assertEquals("12.9716, $east", fieldLayout(activity, "Office")!!.findViewById<ZCCustomTextView>(R.id.fieldValueLatLng).text.toString())
        assertEquals(east.toString(), value.longitude)

        // Submitted, the address is saved on the server with its coordinates.
        submit(activity)
        waitFor { server.state.recordsOf("orders", "Field_Types").isNotEmpty() }
        val saved = server.state.recordsOf("orders", "Field_Types").single().getJSONObject("Office")
        assertEquals("1 Main Street", saved.getString("address_line_1"))
        // Both coordinates are compared as numbers, so the saved strings' formatting is not
        // compared.
        assertEquals(listOf(12.9716, east), listOf(saved.getString("latitude").toDouble(), saved.getString("longitude").toDouble()))
    }


    /**
     * NATIVE graphics mode gives real bitmap pixels, which the scan must read the code from.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aCodeBeforeTheCameraIsScannedIntoTheField() {
        shadowOf(androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>())
            .grantPermissions(android.Manifest.permission.CAMERA)
        // A 240 by 240 QR matrix for ORD-2291 is drawn pixel by pixel, black and white, into the
        // bitmap set as ImageCapture.scene.
        val code = com.google.zxing.qrcode.QRCodeWriter().encode("ORD-2291", com.google.zxing.BarcodeFormat.QR_CODE, 240, 240)
        androidx.camera.core.ImageCapture.scene = android.graphics.Bitmap.createBitmap(240, 240, android.graphics.Bitmap.Config.ARGB_8888).apply {
            for (x in 0 until 240) for (y in 0 until 240) setPixel(x, y, if (code[x, y]) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
        }
        // finally clears scene, so the picture does not reach a later test even when a check
        // fails.
        try {
            val activity = openForm("Field_Types").get()
            fieldLayout(activity, "Code")!!.findViewById<View>(R.id.scanInputButton).performClick()
            val scanIntent = shadowOf(activity).nextStartedActivityForResult
            val scanner = Robolectric.buildActivity(QRCodeBarCodeScannerActivity::class.java, scanIntent.intent).setup().get()
            // The scanner finishes by itself once it has read the code.
            waitFor { scanner.isFinishing }
            assertEquals("ORD-2291", shadowOf(scanner).resultIntent?.getStringExtra(QRCodeBarCodeScannerActivity.SCANNED_TEXT))
            shadowOf(activity).receiveResult(scanIntent.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
            idle()

            assertEquals("ORD-2291", editText(activity, "Code").text.toString())
            assertEquals("ORD-2291", fragment(activity).loadedForm!!.getField("Code")!!.recordValue!!.value)
        } finally {
            androidx.camera.core.ImageCapture.scene = null
        }
    }

    @Test
    fun aCrmUserIsSearchedAndPickedForTheField() {
        val activity = openForm("Field_Types").get()
        editText(activity, "Account_Owner").performClick()
        val pickIntent = shadowOf(activity).nextStartedActivityForResult
        // The started picker gets ISUSERS set to true.
        assertTrue(pickIntent.intent.getBooleanExtra("ISUSERS", false))
        val picker = Robolectric.buildActivity(SingleSelectChoiceActivity::class.java, pickIntent.intent).setup().get()
        val list = picker.findViewById<ListView>(R.id.listViewLookUpSpinner)
        // The list's first row is an empty header.
        waitFor { (list.adapter?.count ?: 0) - list.headerViewsCount - list.footerViewsCount == 3 }

        // Typing chen narrows the three rows to one.
        picker.findViewById<ZCCustomEditText>(R.id.edittextSearch).setText("chen")
        waitFor { (list.adapter?.count ?: 0) - list.headerViewsCount - list.footerViewsCount == 1 }
        // headerViewsCount is added because list positions count the header row.
        clickItem(list, list.headerViewsCount)
        assertTrue(picker.isFinishing)
        shadowOf(activity).receiveResult(pickIntent.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()

        assertEquals("Chen Li", editText(activity, "Account_Owner").text.toString())
        type(activity, "Email", "ann@example.com")
        submit(activity)
        waitFor { server.state.recordsOf("orders", "Field_Types").isNotEmpty() }
        assertEquals("Chen Li", server.state.recordsOf("orders", "Field_Types").single().getString("Account_Owner"))
    }

    @Test
    fun aCrmRecordIsSelectedFromItsDetailViewForTheField() {
        // As the app's configuration registers it: the report module opens a record's detail view.
        ZCBaseDelegate.setUIModuleHelper(ReportModuleUIHelper::class.java, ReportModuleUIHelperImpl())
        // The report helper is set before the form opens, so the detail view can be started from
        // the picker.
        val activity = openForm("Field_Types").get()
        editText(activity, "Account").performClick()
        val pickIntent = shadowOf(activity).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(SingleSelectChoiceActivity::class.java, pickIntent.intent).setup().get()
        val list = picker.findViewById<ListView>(R.id.listViewLookUpSpinner)
        waitFor { (list.adapter?.count ?: 0) - list.headerViewsCount - list.footerViewsCount == 2 }
        // headerViewsCount + 1 is the second of the two rows.
        clickItem(list, list.headerViewsCount + 1)

        val detailIntent = shadowOf(picker).nextStartedActivityForResult
        val detail = Robolectric.buildActivity(DetailViewListActivity::class.java, detailIntent.intent).setup().get()
        assertTrue(textsIn(detail.findViewById(R.id.fragment_place)).contains("Globex"))
        // clickMenuItem runs the select action; the detail screen finishes, and its result goes
        // back through the picker to the form.
        shadowOf(detail).clickMenuItem(R.id.action_select)
        assertTrue(detail.isFinishing)
        shadowOf(picker).receiveResult(detailIntent.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        assertTrue(picker.isFinishing)
        shadowOf(activity).receiveResult(pickIntent.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()

        assertEquals("Globex", editText(activity, "Account").text.toString())
    }

    /** Opens a connection field's choice sheet and picks a choice, once the service has given them. */
    private fun pickConnectionChoice(screen: FormActivity, fieldName: String, position: Int) {
        // Connection fields are found inside the container by their view tag.
        val fields = screen.findViewById<android.view.ViewGroup>(R.id.form_fields_container)
        fields.findViewWithTag<View>(fieldName).findViewById<View>(R.id.fieldValueEditText).performClick()
        idle()
        // last takes the sheet opened most recently, since an earlier choice sheet can still be in
        // the fragment manager.
        val sheet = screen.supportFragmentManager.fragments.filterIsInstance<SingleSelectBottomSheetFragment>().last()
        val list = sheet.requireView().findViewById<ListView>(R.id.bottom_sheet_list_view)
        // The list must have a row at position before it is tapped.
        waitFor { (list.adapter?.count ?: 0) > position }
        clickItem(list, position)
        // Waiting until the sheet is removed means the next pick opens a new sheet.
        waitFor { !sheet.isAdded }
    }

    /**
     * Returns the inline choice list inside the named field's layout, and throws if the form has
     * no such field.
     */
    private fun inlineList(activity: FormActivity, fieldName: String) =
        fieldLayout(activity, fieldName)!!.findViewById<ListView>(R.id.inlineChoiceListView)
}
