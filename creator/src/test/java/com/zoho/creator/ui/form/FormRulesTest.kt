/*
 * Robolectric tests that open forms through the FormTestBase helpers, enter values into their
 * fields and check what the form does with them. Each test opens its own form and reads the
 * results back from the field layouts, the loaded form's record values, toasts, dialogs and the
 * stored records. The form's own checks and on-input calls can finish after typing or submitting,
 * so the tests use waitFor to poll until the expected state appears.
 */
package com.zoho.creator.ui.form

import android.view.View
import android.widget.TextView
import com.zoho.creator.ui.base.ZCCustomEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The rules the form jobs rest on: each field type's checks of its input, and a typed field's on-input call. */
@RunWith(RobolectricTestRunner::class)
class FormRulesTest : FormTestBase() {

    @Test
    fun aRequiredFieldOfBlanksShowsTheFormsOwnErrorAndNothingIsSent() {
        val activity = openForm("Add_Order", "Add Order").get()
        // Record count before the submit, so the test can show that a rejected submit stores
        // nothing.
        val stored = records("Add_Order").size
        // Three spaces only; the test expects blanks to count as no value for a required field.
        type(activity, "Customer", "   ")

        submit(activity)

        val customer = fieldLayout(activity, "Customer")!!
        assertEquals(View.VISIBLE, customer.findViewById<View>(R.id.mandatoryAlertView).visibility)
        assertEquals("Enter a value for Customer", customer.findViewById<TextView>(R.id.mandatoryAlertTextView).text.toString())
        // No dialog means the error appears only inline, under the field.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(stored, records("Add_Order").size)

        // A real value and a second submit show that the earlier error does not block a valid
        // send.
        type(activity, "Customer", "Ann")
        submit(activity)
        waitFor { ShadowToast.getTextOfLatestToast() == "Order added" }
        assertEquals("Ann", records("Add_Order").last().getString("Customer"))
    }

    @Test
    fun numberFieldsTakeOnlyTheirDigitsAndAPhoneNumberIsChecked() {
        val activity = openForm("Field_Types").get()
        // A number of at most 4 digits.
        val count = editText(activity, "Count")
        count.setText("1234")
        count.append("5")
        count.append("x")
        // A fifth digit "5" and the non-digit "x" are both refused, so the text stays "1234".
        assertEquals("1234", count.text.toString())
        // A currency of two decimals, with its format's thousands separator.
        val amount = editText(activity, "Amount")
        amount.setText("1,234.5")
        amount.append("6")
        amount.append("7")
        amount.append(".")
        // "6" fills the second decimal, while "7" as a third decimal and a second "." are refused,
        // giving "1,234.56".
        assertEquals("1,234.56", amount.text.toString())

        val phone = fieldLayout(activity, "Phone")!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextPhoneNumber)
        phone.requestFocus()
        phone.setText("12")
        // Focus moves away from the phone field so its check runs on leaving it.
        fragment(activity).requestFocusToDummyView()
        idle()
        val alert = fieldLayout(activity, "Phone")!!.findViewById<TextView>(R.id.mandatoryAlertTextView)
        assertEquals("Enter a valid phone number", alert.text.toString())
        assertEquals(View.VISIBLE, fieldLayout(activity, "Phone")!!.findViewById<View>(R.id.mandatoryAlertView).visibility)
    }

    @Test
    fun anInlineRadioWithNoChoiceTakesItsFirstChoice() {
        val activity = openForm("Field_Types").get()
        clickItem(fieldLayout(activity, "Priority")!!.findViewById(R.id.inlineChoiceListView), 0)

        // The field was given no choice, and clicking row 0 gives "Low", the first choice.
        assertEquals("Low", fragment(activity).loadedForm!!.getField("Priority")!!.recordValue!!.choiceValue?.key)
    }

    @Test
    fun aTypedFieldsOnInputCallFillsTheDisabledFieldItDrives() {
        val activity = openForm("Add_Order", "Add Order").get()
        type(activity, "Price", "4.00")
        type(activity, "Quantity", "3")

        // 4.00 × 3 = 12.00, and the test polls until the field calls finish and the disabled Total
        // shows that product.
        waitFor { fieldCallsDone(activity) && editText(activity, "Total").text.toString() == "12.00" }
    }
}
