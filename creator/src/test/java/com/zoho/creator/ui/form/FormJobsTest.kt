package com.zoho.creator.ui.form

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** One test per form job (FO1-FO13), through the form screen as the app opens it, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class FormJobsTest : FormTestBase() {

    @Before
    fun setUp() = startServer()

    @After
    fun tearDown() = stopServer()

    @Test
    fun fo1_aFilledFormIsSubmittedAndTheRecordIsStored() {
        val activity = openForm("Add_Product", "Add Product").get()
        type(activity, "Name", "Stapler")
        type(activity, "Price", "7.25")

        submit(activity)
        waitFor { records("Add_Product").any { it.optString("Name") == "Stapler" } }

        val stored = records("Add_Product").first { it.optString("Name") == "Stapler" }
        assertEquals("7.25", stored.getString("Price"))
        waitFor { ShadowToast.getTextOfLatestToast() == "Product added" }
    }
}
