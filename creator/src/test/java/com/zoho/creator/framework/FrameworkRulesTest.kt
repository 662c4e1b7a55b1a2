/*
 * Pins the parsing and formatting rules the server jobs rely on, without a server. Section-list
 * and error XML are turned into documents by convertXMLStringToDocument and fed straight to
 * XMLParserKt, while the currency, date and URL helpers are called with fixed inputs and exact
 * expected outputs. The data-centre fields on ZOHOUser and the oAuthImplementationEnabled flag are
 * static. Tests that set them put them back, the data-centre fields in an @After and the flag in
 * finally blocks.
 */
package com.zoho.creator.framework

import com.zoho.creator.framework.api.FormAPI
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.BasicNameValuePair
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.XMLParserKt
import com.zoho.creator.framework.utils.ZCURL
import com.zoho.creator.framework.utils.ZOHOCreator
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the framework jobs rest on: section-list and error XML, number and date formats, URLs. */
@RunWith(RobolectricTestRunner::class)
class FrameworkRulesTest {

    @After
    fun resetDataCentre() {
        // Cleared after every test, including one that fails between setting and clearing them.
        ZOHOUser.isPfx = null
        ZOHOUser.dclPfx = null
        ZOHOUser.dclBd = null
    }

    private val sectionXml = "<Response><Theme><Color>12</Color></Theme><Layout><Type>4</Type></Layout><Sections><Section>" +
        "<Section_ID>7</Section_ID><Link_Name>Sales</Link_Name><Display_Name>Sales</Display_Name><Components>" +
        "<Component type='report'><Link_Name>All_Orders</Link_Name><Display_Name>All Orders</Display_Name><Is_Hidden>false</Is_Hidden></Component>" +
        "<Component type='form'><Link_Name>Add_Order</Link_Name><Display_Name>Add Order</Display_Name><Is_Hidden>true</Is_Hidden></Component>" +
        "</Components></Section></Sections></Response>"

    @Test
    fun sectionListXmlKeepsTheLicenceCheckAndItsLayoutRules() {
        val app = ordersApp()
        // The parser reads the document's top-level node: a licence answer other than "true" refuses access.
        for (licence in listOf("false", "")) {
            try {
                XMLParserKt.parseForSectionList(ZOHOCreator.convertXMLStringToDocument("<license_enabled>$licence</license_enabled>")!!, app)
                fail("an unlicensed section list must not load")
            } catch (e: ZCException) {
                assertEquals(3, e.type)
            }
        }
        assertTrue(XMLParserKt.parseForSectionList(ZOHOCreator.convertXMLStringToDocument("<license_enabled>TRUE</license_enabled>")!!, app).isEmpty())
        // The XML gives Color 12 and Type 4, yet the app is expected to end with themeColor 1 and
        // sectionListLayoutType 1 after parsing.
        val sections = XMLParserKt.parseForSectionList(ZOHOCreator.convertXMLStringToDocument(sectionXml)!!, app)
        assertEquals(1, app.themeColor)
        assertEquals(1, app.sectionListLayoutType)
        // Components with Is_Hidden true go to hiddenComponents instead of components, so the
        // visible list holds only All_Orders.
        assertEquals(listOf("All_Orders"), sections.single().components.map { it.componentLinkName })
        assertEquals(listOf("Add_Order"), sections.single().hiddenComponents.map { it.componentLinkName })
        // an approval section may list its untyped components before its Is_Approval, after a section that said false
        val approvalXml = "<Response><Sections><Section><Link_Name>Sales</Link_Name><Display_Name>Sales</Display_Name><Is_Approval>false</Is_Approval>" +
            "<Components><Component type='report'><Link_Name>All_Orders</Link_Name><Display_Name>All Orders</Display_Name></Component></Components></Section>" +
            "<Section><Link_Name>Approvals</Link_Name><Display_Name>Approvals</Display_Name><Components><Component><Link_Name>pending</Link_Name>" +
            "<Display_Name>Pending</Display_Name></Component></Components><Is_Approval>true</Is_Approval></Section></Sections></Response>"
        // The first section's flag must not carry over. The second section's untyped component
        // becomes APPROVALS_PENDING even though its Is_Approval comes after its Components.
        val approvals = XMLParserKt.parseForSectionList(ZOHOCreator.convertXMLStringToDocument(approvalXml)!!, app).last()
        assertEquals(ZCComponentType.APPROVALS_PENDING, approvals.components.single().type)
    }

    @Test
    fun errorXmlBecomesTheRightException() {
        try {
            // An errorlist entry becomes a ZCException of type 5 that carries the entry's message
            // as its own.
            XMLParserKt.parseCommonAPIErrorResponseAndThrowException(ZOHOCreator.convertXMLStringToDocument(
                "<response><errorlist><error><code>3002</code><message>Invalid value</message></error></errorlist></response>"))
            fail()
        } catch (e: ZCException) {
            assertEquals(5, e.type)
            assertEquals("Invalid value", e.message)
        }
        // With oAuthImplementationEnabled off, an INVALID_OAUTHTOKEN message gives type 10; the
        // finally block restores the flag for later tests.
        ZOHOCreator.oAuthImplementationEnabled = false
        try {
            XMLParserKt.parseCommonAPIErrorResponseAndThrowException(ZOHOCreator.convertXMLStringToDocument(
                "<response><message>INVALID_OAUTHTOKEN</message></response>"))
            fail()
        } catch (e: ZCException) {
            assertEquals(10, e.type)
        } finally {
            ZOHOCreator.oAuthImplementationEnabled = true
        }
    }

    @Test
    fun currencyValuesConvertBetweenFormats() {
        // Format 1 groups by thousands with commas and a dot decimal. Format 2 groups the last
        // three digits and then pairs and keeps the sign, so -12345678 becomes -1,23,45,678 and
        // 999 stays ungrouped. Format 3 uses spaces with a decimal comma, and format 4 uses dots
        // with a decimal comma.
        assertEquals("1,234,567.50", ZOHOCreator.rawDataToGivenFormat("1234567.50", 1))
        assertEquals("12,34,567.5", ZOHOCreator.rawDataToGivenFormat("1234567.5", 2))
        assertEquals("-1,23,45,678", ZOHOCreator.rawDataToGivenFormat("-12345678", 2))
        assertEquals("999", ZOHOCreator.rawDataToGivenFormat("999", 2))
        assertEquals("1 234 567,5", ZOHOCreator.rawDataToGivenFormat("1234567.5", 3))
        assertEquals("1.234.567,5", ZOHOCreator.rawDataToGivenFormat("1234567.5", 4))
        // Raw data drops grouping and uses a dot decimal: 1.234.567,5 with format 4 and
        // 1'234'567.5 with format 1 both give 1234567.5. anyFormatToGivenFormat turns 1 234,5 into
        // format 1's 1,234.5.
        assertEquals("1234567.5", ZOHOCreator.anyFormatToRawData("1.234.567,5", 4))
        assertEquals("1234567.5", ZOHOCreator.anyFormatToRawData("1'234'567.5", 1))
        assertEquals("1,234.5", ZOHOCreator.anyFormatToGivenFormat("1 234,5", 1))
        // A value with a stray letter fails validation as null, and text that isn't a number comes
        // back from getFormattedCurrencyValue unchanged.
        assertNull(ZOHOCreator.validateCurrencyValue("1.234,5x", 4))
        assertEquals("abc", ZOHOCreator.getFormattedCurrencyValue("abc", 0))
    }

    @Test
    fun datesAreReadInTheirFormatsAndBadOnesGiveNone() {
        val component = ZCComponent(ordersApp(), ZCComponentType.CALENDAR, "Bookings", "Bookings", 1)
        // setDefaultDate reads yyyy-MM-dd. An unreadable value such as 05/03/2024 leaves
        // defaultDate null, replacing the date set just before.
        component.setDefaultDate("2024-03-05")
        assertEquals("05-03-2024", SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(component.defaultDate))
        component.setDefaultDate("05/03/2024")
        assertNull(component.defaultDate)
        // getDateValue parses with the given pattern and returns null, not an exception, for text
        // that doesn't fit it.
        val modified = XMLParserKt.getDateValue("2024-03-02 09:30:00.0", "yyyy-MM-dd HH:mm:ss.S")
        assertEquals("2024-03-02 09:30", SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(modified))
        assertNull(XMLParserKt.getDateValue("yesterday", "yyyy-MM-dd HH:mm:ss.S"))
    }

    @Test
    fun urlsFollowTheServerSettingsAndDataCentre() {
        ZOHOCreator.oAuthImplementationEnabled = false
        try {
            ZOHOCreator.prefix = "http"
            ZOHOCreator.setDefaultCreatorDomain("127.0.0.1:8791")
            // The creator URL is the prefix, then ://, then the default creator domain.
            assertEquals("http://127.0.0.1:8791", ZCURL.getCreatorServerURL())
            // With isPfx true, the data-centre prefix and a hyphen go before creator. and the base
            // domain; with isPfx null only creator. and dclBd remain. Clearing dclBd brings back
            // the default domain for the URLs below.
            ZOHOUser.isPfx = "true"
            ZOHOUser.dclPfx = "eu"
            ZOHOUser.dclBd = "example.net"
            assertEquals("eu-creator.example.net", ZCURL.getCreatorServerURLWithoutPrefix())
            ZOHOUser.isPfx = null
            assertEquals("creator.example.net", ZCURL.getCreatorServerURLWithoutPrefix())
            ZOHOUser.dclBd = null
            val app = ordersApp()
            app.currentEnvironment = ZCEnvironment.STAGE
            // The environment travels in an environment header, stage here, and not in the URL.
            val demoUsers = ZCURL.getDemoUsersListUrl(app.appOwner, app.appLinkName, app.currentEnvironment)
            assertEquals("http://127.0.0.1:8791/api/v2/jane/orders/demousers", demoUsers.url)
            assertEquals("stage", demoUsers.headers!!["environment"])
            val bookingsLookup = FormAPI.V2.lookupChoicesBookings("orders", "Add_Order", "jane", "Product", 1, null, null, 1,
                listOf(BasicNameValuePair("recType", "1")), false, null, true)
            // Both formAccessType and recType must appear exactly once in the name-value pairs,
            // each with value 1, even though recType is also passed in the extra list.
            assertEquals(listOf("1", "1"), listOf("formAccessType", "recType").map { name -> bookingsLookup.nvPair!!.single { it.name == name }.value })
            val pair = URLPair("http://h/p", listOf(BasicNameValuePair("q", "a b&c"), BasicNameValuePair("n", "1")), null)
            // getEncodedURLString joins the pairs after ? with &, encoding a space as + and & as
            // %26. getURLString appends the pairs straight onto the base with no ?.
            assertEquals("http://h/p?q=a+b%26c&n=1", ZCURL.getEncodedURLString(pair))
            assertEquals("http://h/p/a=1", ZOHOCreator.getURLString("http://h/p/", listOf(BasicNameValuePair("a", "1"))))
            assertTrue(ZOHOCreator.isCreatorLiveUrl("https://creatorapp.zoho.com/jane/orders"))
        } finally {
            ZOHOCreator.oAuthImplementationEnabled = true
        }
    }
}
