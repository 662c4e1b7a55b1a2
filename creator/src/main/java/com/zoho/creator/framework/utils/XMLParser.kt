/*
 * Turns server XML into the app's model objects and fills reports with locally cached records.
 * parseForSectionList walks an application's section-list document, writing theme and listing
 * layout through ZCTheme and building ZCSection and ZCComponent objects. parseAndSetLayoutsInView
 * parses a layout string and passes each quickview or detailview node to
 * parseQuickOrDetailViewLayout, which builds datablocks and record actions through
 * parseAndSetActions, getMenuActions, setButtonActions and isPermissionAllowed. The
 * getStringValue, getIntValue, getBooleanValue and getDateValue readers take a node's first child
 * value or fall back to a default. Server error payloads become ZCException through
 * parseCommonAPIErrorResponseAndThrowException and through inline checks.
 */
package com.zoho.creator.framework.utils

import android.util.Log
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.ZCTranslation
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCCell
import com.zoho.creator.framework.model.components.report.ZCColumn
import com.zoho.creator.framework.model.components.report.ZCDatablock
import com.zoho.creator.framework.model.components.report.ZCFilter
import com.zoho.creator.framework.model.components.report.ZCRecordAction
import com.zoho.creator.framework.model.components.report.ZCRecordActionType
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.model.components.report.ZCTab
import com.zoho.creator.framework.user.ZOHOUser
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.StringReader
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.CharacterData
import org.w3c.dom.Document
import org.w3c.dom.NamedNodeMap
import org.w3c.dom.Node
import org.w3c.dom.NodeList
import org.xml.sax.InputSource
import org.xml.sax.SAXException

/**
 * Stateless holder of parsing functions: nothing is kept between calls, and the only shared state
 * touched lives in ZCTheme, the global framework properties and the objects passed in.
 */
object XMLParserKt {

    /**
     * Refreshes the given user in place by copying the fields of the user object returned by the
     * global fetch, chosen by isRevampedEnabled. A ZCException from that fetch or copy is logged
     * and swallowed unless rethrowExceptionIfAccountSuspended is true, in which case the caller
     * receives it. When it is swallowed, copyValues may not have run, so the user keeps whatever
     * values it had.
     */
    suspend fun setZohoUserDetails(user: ZOHOUser, isRevampedEnabled: Boolean, isUsedForGroupAccessCheck: Boolean, rethrowExceptionIfAccountSuspended: Boolean) {

        // When the global service flag checked here is true, the user is left untouched and no
        // fetch happens.
        if (ZOHOCreator.isBookingsService) {
            return
        }

        try {
            user.copyValues(ZOHOCreator.getZohoUserObjectRevamped(isRevampedEnabled))
        } catch (e: ZCException) {
            // The exception message may be null; an empty string is logged instead so Log.e gets a
            // non-null message.
            Log.e("ZOHO User", e.message ?: "")
            if(rethrowExceptionIfAccountSuspended) {
                throw e
            }
        }
    }

    /**
     * Loads cached records into a report that already has its columns and filters. Filters are
     * first trimmed to those whose field still appears among the columns, then a source table is
     * chosen, saved group-by settings are restored onto matching columns, and finally records are
     * read. Kanban reports go through readAndSetKanbanRecordsFromDb; all other types go through
     * readAndSetRecordsFormDB, whose result is appended to the report. When no table name can be
     * chosen, the method returns after the filter step.
     */
    fun parseOfflineRecords(zcComponent: ZCComponent, toReturn: ZCReport, isFetchFromSavedViewTable:Boolean) {

        val columnsList = toReturn.columns
        val offlineFilterList = toReturn.filters
        // Keeps a filter only when some column has the same fieldName as its filterLinkName,
        // preserving filter order. Example: filters A, B with columns A, C leave only A. An empty
        // filter list skips the step and leaves the report's filters as they are.
        if (!offlineFilterList.isEmpty()) {

            var isColumnRemovedToDisplay: Boolean
            var fieldName: String
            var filter: ZCFilter
            val filtersList = ArrayList<ZCFilter>()
            for (count in offlineFilterList.indices) {
                filter = offlineFilterList[count]
                fieldName = filter.filterLinkName
                isColumnRemovedToDisplay = true
                for (index in columnsList.indices) {
                    if (columnsList[index].fieldName == fieldName) {
                        isColumnRemovedToDisplay = false
                        break
                    }
                }
                if (!isColumnRemovedToDisplay) {
                    filtersList.add(filter)
                }
            }
            toReturn.filtersAddedBoolean = false
            toReturn.addFilters(filtersList)
        }

        val recordDBHelper = ZOHOCreator.getRecordDBHelper()
        var tableName: String? = null
        val mDatabaseTableName = zcComponent.offlineStoredTableName

        // Table choice: a normal fetch uses a non-empty offline table name, and a saved-view fetch
        // uses the saved-view cache name when that is non-empty. A normal fetch with no offline
        // table name, or a saved-view fetch with no cache name, leaves tableName null, and the
        // method returns at the next check without reading any records.
        if (!mDatabaseTableName.isNullOrEmpty() && !isFetchFromSavedViewTable) {
            tableName = zcComponent.offlineStoredTableName
        } else {
            // The saved-view name is looked up even for normal fetches, but it is only used when
            // isFetchFromSavedViewTable is true.
            val savedViewTableName = ZCOfflineUtil.getSavedViewTableNameForCache(toReturn)
            if(!savedViewTableName.isNullOrEmpty() && isFetchFromSavedViewTable) {
                tableName = savedViewTableName
            }
        }

        if (tableName == null){
            return
        }

        // Reads the stored group-by description for this table. The database helper must exist
        // here, as the !! throws a NullPointerException otherwise.
        val commaSpaceSeparatedGroupByColumnNames = recordDBHelper!!.getValueOfColumnFromViewDetails(
            "GROUP_BY_COLUMNS", tableName
        )
        val listOfColumns = toReturn.columns
        // Restoring runs only when the report has an empty, not null, groupByColumns list and the
        // stored string is non-empty, so group-by settings already on the report are not replaced.
        if (commaSpaceSeparatedGroupByColumnNames != null && toReturn.groupByColumns?.isEmpty() == true && commaSpaceSeparatedGroupByColumnNames.isNotEmpty()) {
            // Stored format: entries joined by @@zcgrpSep@@, each being a column name and an order
            // joined by @@zcGrpVal@@. Example: Name@@zcGrpVal@@DESC@@zcgrpSep@@Age@@zcGrpVal@@ASC
            // yields Name (descending) then Age. Trailing empty pieces are dropped before the
            // loop.
            val listOfNameAndOrderSeparated = commaSpaceSeparatedGroupByColumnNames.split("@@zcgrpSep@@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val groupByColumnList: MutableList<ZCColumn> = ArrayList()
            for (nameAndOrderSeparated in listOfNameAndOrderSeparated) {
                val groupByElement = nameAndOrderSeparated.split("@@zcGrpVal@@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Names with no matching column are skipped. For a matched name, the entry must
                // also carry its order part, which is read at index 1.
                val name = groupByElement[0]
                val column = listOfColumns.firstOrNull { it.fieldName == name }
                if (column != null) {
                    val groupByOrder = groupByElement[1]
                    // Only the exact text DESC changes the column; ASC or any other text leaves
                    // its existing group-by sort order as it is.
                    if (groupByOrder == "DESC") {
                        column.setSortOrderForGroupByAscending(false)
                    }
                    groupByColumnList.add(column)
                }
            }
            // Assigned even when no stored name matched a column, in which case the report gets an
            // empty list.
            toReturn.offlineGroupByColumns = groupByColumnList
        }

        // Kanban reports load records for at most their first three kanban columns; take(3)
        // returns fewer when fewer exist.
        if (toReturn.type == ZCComponentType.KANBAN) {
            ZCOfflineUtil.readAndSetKanbanRecordsFromDb(
                toReturn, toReturn.kanbanColumns.take(
                    3
                ), false, false
            )
        } else {
            // Non-kanban records come back from the reader and are then appended with addRecords,
            // read with the same saved-view flag that chose the table.
            val offlineRecords =
                ZCOfflineUtil.readAndSetRecordsFormDB(zcComponent, toReturn, isFetchFromSavedViewTable)
            toReturn.addRecords(offlineRecords)
        }
    }

    /**
     * Fills a user from an XML document shaped as response, then result, then one element per
     * field. Unknown tags are ignored, and a repeated tag overwrites the earlier value, except
     * EMAIL_ID, which appends. A null document returns with nothing changed. After parsing, the
     * install-gallery-app permission is checked again against the login name.
     */
    fun setZohoUserDetailsFromDocument(zohoUser: ZOHOUser, document: Document?, isComponentIPreloadedOrPreDownloaded: Boolean, doNotOverrideByAdd: Boolean) {

        if (document == null) {
            return
        }
        var nodeName: String
        val response = document.childNodes
        val responseLength = response.length
        var response_nodes: Node
        var result_nodes: Node
        var result: NodeList
        var resultLength: Int

        for (i in 0 until responseLength) {
            response_nodes = response.item(i)
            nodeName = response_nodes.nodeName
            if (nodeName == "response") {
                result = response_nodes.childNodes
                resultLength = result.length
                for (j in 0 until resultLength) {
                    result_nodes = result.item(j)
                    nodeName = result_nodes.nodeName
                    if (nodeName == "result") {
                        val resultChildNodes = result_nodes.childNodes
                        val result_length = resultChildNodes.length
                        var node: Node
                        for (k in 0 until result_length) {
                            node = resultChildNodes.item(k)
                            nodeName = node.nodeName
                            // Text fields default to an empty string when their element has no
                            // child, so an empty FULL_NAME element sets the name to empty rather
                            // than leaving the old value.
                            when (nodeName) {
                                "FULL_NAME" -> zohoUser.fullName = getStringValue(node, "")!!
                                "DISPLAY_NAME" -> zohoUser.displayName = getStringValue(node, "")!!
                                "ZUID" -> {
                                    // The ZUID is also persisted to user storage, but only when
                                    // storage exists, has no ZUID yet and the parsed value is
                                    // non-empty; an already stored ZUID is not overwritten.
                                    zohoUser.zuId = getStringValue(node, "")!!
                                    val userStorage =
                                        ZOHOUser.userStorage
                                    if (userStorage != null && userStorage.getZUID() == null && zohoUser.zuId != null && zohoUser.zuId!!.isNotEmpty()) {
                                        userStorage.storeZUID(
                                            zohoUser.zuId!!
                                        )
                                    }
                                }
                                "EMAIL_ID" -> {
                                    val emailId = getStringValue(node, "")!!
                                    val split = emailId.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                    for (splitId in split) {
                                        if (!doNotOverrideByAdd) {
                                            zohoUser.emailAddresses.add(splitId)
                                        } else {
                                            if (!zohoUser
                                                    .emailAddresses
                                                    .contains(splitId)
                                            ) {
                                                zohoUser.emailAddresses.add(splitId)
                                            }
                                        }
                                    }
                                }
                                "LOGIN_USERNAME" -> zohoUser.loginName = getStringValue(node, "")!!
                                "GENDER" -> try {
                                    // Non-numeric GENDER text is logged and the previous gender is
                                    // kept.
                                    zohoUser.gender = getIntValue(node, 0)
                                } catch (e1: NumberFormatException) {
                                    Log.e("XML Parser", e1.javaClass.name + ":" + e1.message)
                                }
                                "LOCALE_INFO" -> {
                                    val localeValue = getStringValue(node, "")
                                    // LOCALE_INFO is split on a literal pipe, not a regex, and
                                    // read by position: country first, then language, then time
                                    // zone. Example: IN|en|Asia/Kolkata sets country IN, language
                                    // en and time zone Asia/Kolkata. The value needs three
                                    // non-empty trailing parts, because dropLastWhile removes a
                                    // trailing empty time zone and leaves too few parts.
                                    val values = localeValue!!.split("|").dropLastWhile { it.isEmpty() }.toTypedArray()
                                    zohoUser.language = values[1]
                                    zohoUser.country = values[0]
                                    zohoUser.timeZone = values[2]
                                }
                                "INSTALL_APP" -> try {
                                    // A failure while reading the permission is printed and
                                    // reported as a non-fatal analytics event, leaving the
                                    // previous value.
                                    zohoUser.isUserHaveInstallGalleryAppPermission = getBooleanValue(node, false)
                                }catch (e:Exception){
                                    e.printStackTrace()
                                    ZOHOCreator.getMobileInterface()?.addJAnalyticsNonFatelException("", e)
                                }
                            }
                        }
                    }
                }
            }
        }
        if(zohoUser.isUserHaveInstallGalleryAppPermission){
            val loginName = zohoUser.loginName
            if(!loginName.isNullOrEmpty() && !loginName.contains("@")) {
                return
            }
            val mobileInterface = ZOHOCreator.getMobileInterface()
            if (isComponentIPreloadedOrPreDownloaded && mobileInterface != null) {
                mobileInterface.addJAnalyticsNonFatelException(
                    "Invalid LoginName: " + zohoUser.loginName + ", ZUID:" + zohoUser.zuId,
                    null
                )
            }
            zohoUser.isUserHaveInstallGalleryAppPermission = false
        }
    }

    /**
     * Builds the section list from an application's section-list document and applies app-wide
     * settings as a side effect. Under the root Response element, an error child throws at once,
     * and Theme and Layout set the theme colour and listing type on ZCTheme and the app. Sections
     * produce ZCSection objects with their components, Languages sets the app translation, and
     * Features sets the offline flag. Root-level license_enabled and evaluationDays are handled
     * beside Response. Sections are returned in document order.
     */
    fun parseForSectionList(rootDocument: Document, zcApp: ZCApplication): MutableList<ZCSection> {

        val sectionDetailsList = ArrayList<ZCSection>()

        var nodeName:String

        var fieldNode: Node

        var componentNode: Node

        var section_nodes: Node

        var section_fieldName: String

        var section_datalistLength: Int

        var section_fieldNode: Node

        var app_language: String

        var response_nodes: Node

        var defaultDate: String?

        var section_dataFieldsList: NodeList

        var section_dataListLength: Int

        var section_fields: NodeList

        val response = rootDocument.childNodes

        val responseLength = response.length

        var sec_attr: NamedNodeMap

        var compType:ZCComponentType? = null

        // Becomes true once any Layout element contains a Type child. It is read after the loop to
        // choose the default listing type and to report whether a layout is available.
        var hasLayout = false

        for (i in 0 until responseLength) {

            response_nodes = response.item(i)

            nodeName = response_nodes.nodeName

            if (nodeName == "Response") {

                section_nodes = response_nodes

                val section_response_nodeslist = section_nodes.childNodes

                val section_response_nodeslistLength = section_response_nodeslist.length
                for(i3 in 0 until section_response_nodeslistLength){
                    val section_response_nodes = section_response_nodeslist.item(i3)
                    // An error element aborts the whole parse with code 5 and its text as the
                    // message, or the text error when the element is empty; sections collected so
                    // far are discarded.
                    if (section_response_nodes.nodeName == "error") {
                        throw ZCException(
                                getStringValue(section_response_nodes, "error")!!,
                                5, ""
                        )
                    }
                    if (section_response_nodes.nodeName == "Theme") {
                        val section_theme_node_list = section_response_nodes.childNodes
                        val section_theme_node_listlength = section_theme_node_list.length
                        var section_theme_node: Node

                        var sup_server_theme_colour = -1

                        // The theme is applied for every child of Theme, not only Color, so the
                        // value written is -1 until a Color child is reached and the validated
                        // colour afterwards. A Theme with children but no Color therefore writes
                        // -1. Non-numeric Color text throws NumberFormatException out of this
                        // method.
                        for (x in 0 until section_theme_node_listlength) {
                            section_theme_node = section_theme_node_list.item(x)
                            if (section_theme_node.nodeName == "Color") {
                                sup_server_theme_colour =
                                    getIntValue(section_theme_node, -1)
                                // Colours outside 1 to 9 fall back to 1. Example: 12 or 0 become
                                // 1, while 5 stays 5; an empty Color reads as -1 and also becomes
                                // 1.
                                if (sup_server_theme_colour !in 1..9) {
                                    sup_server_theme_colour = 1
                                }
                            }
                            ZCTheme.setAppTheme(sup_server_theme_colour)
                            zcApp.themeColor = sup_server_theme_colour
                            zcApp.actualThemeColor = sup_server_theme_colour
                        }
                    }else if (section_response_nodes.nodeName == "Layout") {

                        val section_layout_node_list = section_response_nodes.childNodes
                        val section_layout_node_listlength = section_layout_node_list.length
                        var section_layout_node: Node
                        // Defaults to 1 when Layout has no Type child; in that case hasLayout
                        // stays false.
                        var sectionListingType = 1

                        for (x in 0 until section_layout_node_listlength) {
                            section_layout_node = section_layout_node_list.item(x)
                            if (section_layout_node.nodeName == "Type") {
                                sectionListingType = getIntValue(section_layout_node, 1)
                                hasLayout = true
                            }

                        }
                        // Only listing types 1, 3, 5, 6 and 100 are accepted, and anything else is
                        // stored as 1. Example: Type 4 becomes 1, while Type 100 stays 100. Both
                        // branches write ZCTheme and the app in the same way.
                        if (sectionListingType == 1 ||
                                sectionListingType == 3 ||
                                sectionListingType == 100 ||
                                sectionListingType == 5 ||
                                sectionListingType == 6) {
                            ZCTheme.setSectionListingType(sectionListingType)
                            zcApp.sectionListLayoutType = sectionListingType
                        } else {
                            sectionListingType = 1
                            ZCTheme.setSectionListingType(sectionListingType)
                            zcApp.sectionListLayoutType = sectionListingType
                        }
                    } else if (section_response_nodes.nodeName == "Sections") {
                        val section_sectionsnodes = section_response_nodes.childNodes
                        val l = section_sectionsnodes.length
                        // set once an Is_Approval node has been seen in the current section
                        var section_approval_state = 0
                        for (j in 0 until l) {
                            section_nodes = section_sectionsnodes.item(j)
                            nodeName = section_nodes.nodeName
                            if (nodeName == "Section") {
                                val section_childNodes = section_nodes.childNodes
                                val section_nodehChildCount = section_childNodes.length
                                val component_datalist = ArrayList<ZCComponent>()
                                val hiddenComponentsList = ArrayList<ZCComponent>()
                                var componentListHasOnlyHiddenComponents = true
                                var section_sectionId = "-1"
                                var section_modifiedTime: Date? = null
                                var isHidden = false
                                var section_sectionfieldName: String? = null
                                var type = 1
                                var section_icon: String? = ""
                                var section_iconclass: String? = null
                                var section_sectionDisplayName: String? = null
                                var approval = false
                                // Approval tracking starts afresh for every section.
                                section_approval_state = 0
                                // Child elements are handled in document order, so Components may
                                // be read before this section's Is_Approval; the untyped-component
                                // branch below looks ahead for it.
                                for (k in 0 until section_nodehChildCount) {
                                    section_fieldNode = section_childNodes.item(k)
                                    section_fieldName = section_fieldNode.nodeName
                                    when (section_fieldName) {
                                        "Section_ID" -> {
                                            section_sectionId = getStringValue(section_fieldNode, section_sectionId)!!
                                        }
                                        "Modified_Time" -> {
                                            // Modified_Time uses the yyyy-MM-dd HH:mm:ss.S
                                            // pattern. Text that fails to parse keeps the previous
                                            // value, which starts as null.
                                            section_modifiedTime = getDateValue(section_fieldNode, section_modifiedTime, "yyyy-MM-dd HH:mm:ss.S")
                                        }
                                        "Is_Hidden" -> {
                                            isHidden = getBooleanValue(section_fieldNode, isHidden)
                                        }
                                        "Link_Name" -> {
                                            section_sectionfieldName = getStringValue(section_fieldNode, "")
                                        }
                                        "Icontype" -> {
                                            type = getIntValue(section_fieldNode, 1)
                                        }
                                        "Icon" -> {
                                            section_icon = getStringValue(section_fieldNode, "")
                                        }
                                        "Iconclass" -> {
                                            section_iconclass = getStringValue(section_fieldNode, null)
                                        }
                                        "Display_Name" -> {
                                            section_sectionDisplayName = getStringValue(section_fieldNode, "")
                                        }
                                        "Is_Approval" -> {
                                            section_approval_state = 1
                                            approval = getBooleanValue(section_fieldNode, false)
                                        }
                                        "Components" -> {
                                            section_fields = section_fieldNode.childNodes
                                            section_datalistLength = section_fields.length
                                            for (counter in 0 until section_datalistLength) {
                                                componentNode = section_fields.item(counter)
                                                if (componentNode.nodeName == "Component") {
                                                    sec_attr = componentNode.attributes
                                                    if (sec_attr.getNamedItem("type") == null) {
                                                        // components without a type are only valid in an approval section
                                                        if (section_approval_state == 0 || !approval) {
                                                            if (section_approval_state == 0) {
                                                                var k1 = k + 1
                                                                while (k1 < section_nodehChildCount) {
                                                                    fieldNode = section_childNodes.item(k1)
                                                                    if (fieldNode.nodeName == "Is_Approval") {
                                                                        approval = getBooleanValue(fieldNode, false)
                                                                        section_approval_state = 1
                                                                        break
                                                                    }
                                                                    k1 += 1
                                                                }
                                                            }
                                                            if (!approval) {
                                                                throw ZCException(ZOHOCreator.getResourceString()
                                                                                .getString(
                                                                                        "an_error_has_occured"
                                                                                ),
                                                                        5,
                                                                        "Section - Component Type is null"
                                                                )
                                                            }
                                                        }
                                                        // An untyped component in an approval section starts
                                                        // as APPROVALS_PENDING and is given its final type
                                                        // from its link name after construction.
                                                        compType = ZCComponentType.APPROVALS_PENDING
                                                    } else {
                                                        compType = ZCComponentType.getComponentType(sec_attr.getNamedItem("type").nodeValue)
                                                    }
                                                    // Optional attribute; null when absent.
                                                    defaultDate = sec_attr.getNamedItem("defaultDate")?.nodeValue
                                                    section_dataFieldsList = componentNode.childNodes
                                                    section_dataListLength = section_dataFieldsList.length
                                                    // Per-component defaults, used when the matching
                                                    // child element is missing: sequence -1, id -1, icon
                                                    // type 1, radius 100, distance unit 1 and
                                                    // coordinates 0.0.
                                                    var isCustomLocation = false
                                                    var sequence = -1
                                                    var isNotificationEnabled =
                                                            false
                                                    var isComponentHidden = false
                                                    var compid = "-1"
                                                    var compicon: String? = ""
                                                    var compIconType = 1
                                                    var map_radius = "100"
                                                    var distanceUnit = 1
                                                    var latitude = 0.0
                                                    var longitude = 0.0
                                                    var isStateLessForm = false
                                                    var compFieldvalue: Node
                                                    var compFieldName: String
                                                    var componentappLink: String? = null
                                                    var componentDisplayName: String? = null
                                                    var icon_classname: String? = null
                                                    for (l2 in 0 until section_dataListLength) {
                                                        compFieldvalue = section_dataFieldsList.item(l2)
                                                        compFieldName = compFieldvalue.nodeName
                                                        when (compFieldName) {
                                                            "Link_Name" -> {
                                                                componentappLink = getStringValue(compFieldvalue, "")
                                                            }
                                                            "Display_Name" -> {
                                                                componentDisplayName = getStringValue(compFieldvalue, "")
                                                            }
                                                            "notification" -> {
                                                                // These flags use String.toBoolean: true only for
                                                                // the text true in any letter case, while an empty
                                                                // element or other text gives false.
                                                                isNotificationEnabled = getStringValue(compFieldvalue, "").toBoolean()
                                                            }
                                                            "Secquence" -> {
                                                                // The tag name is matched as spelled. Text that is
                                                                // not an integer is printed and reported as a
                                                                // non-fatal event, leaving sequence at -1.
                                                                try {
                                                                    sequence = getStringValue(compFieldvalue, "")!!.toInt()
                                                                } catch (e1: Exception) {
                                                                    e1.printStackTrace()
                                                                    ZOHOCreator.addJAnalyticsNonFatelException("Invalid Sequence Number", e1)
                                                                }
                                                            }
                                                            "Icon" -> {
                                                                compicon = getStringValue(compFieldvalue, "")
                                                            }
                                                            "Iconclass" -> {
                                                                // An empty Iconclass is turned into null, so the
                                                                // component receives null instead of an empty class
                                                                // name.
                                                                icon_classname = getStringValue(compFieldvalue, "")!!
                                                                if (icon_classname.isEmpty()) {
                                                                    icon_classname = null
                                                                }
                                                            }
                                                            "Icontype" -> {
                                                                // Unlike Secquence, Icontype, latitude, longitude
                                                                // and units are parsed with no handler, so bad or
                                                                // empty text throws out of parseForSectionList.
                                                                compIconType = getStringValue(compFieldvalue, "")!!.toInt()
                                                            }
                                                            "Is_Hidden" -> {
                                                                isComponentHidden = getStringValue(compFieldvalue, "").toBoolean()
                                                            }
                                                            "latitude" -> {
                                                                latitude = getStringValue(compFieldvalue, "")!!.toDouble()
                                                            }
                                                            "longitude" -> {
                                                                longitude = getStringValue(compFieldvalue, "")!!.toDouble()
                                                            }
                                                            "radius" -> {
                                                                map_radius = getStringValue(compFieldvalue, "")!!
                                                            }
                                                            "units" -> {
                                                                distanceUnit = getStringValue(compFieldvalue, "")!!.toInt()
                                                            }
                                                            "statelessform" -> {
                                                                isStateLessForm = getStringValue(compFieldvalue, "").toBoolean()
                                                            }
                                                            "isCustomLocation" -> {
                                                                isCustomLocation = getStringValue(compFieldvalue, "").toBoolean()
                                                            }
                                                            "Component_ID" -> {
                                                                val ID_val = getStringValue(compFieldvalue, "")
                                                                try {
                                                                    compid = ID_val!!
                                                                } catch (e1: Exception) {
                                                                    e1.printStackTrace()
                                                                    ZOHOCreator.addJAnalyticsNonFatelException("Invalid Component ID in SectionList" + ID_val!!, e1)
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Components whose type ZCComponent does not support
                                                    // are dropped without error. A supported component
                                                    // needs both Link_Name and Display_Name children,
                                                    // since both values are forced non-null here.
                                                    if (ZCComponent.isCompTypeSupported(compType!!)) {
                                                        val component = ZCComponent(zcApp, compType, componentDisplayName!!, componentappLink!!, sequence)
                                                        component.setNotificationEnabled(isNotificationEnabled)
                                                        component.setStateLessForm(isStateLessForm)
                                                        component.setComponentID(compid)
                                                        component.setIconUnicodeValue(compicon, compIconType)
                                                        component.setIconClassName(icon_classname)
                                                        component.setComponentHidden(isComponentHidden)
                                                        component.setCustomLocation(isCustomLocation)
                                                        component.setMapRadius(map_radius)
                                                        component.setDistanceUnit(distanceUnit)
                                                        component.setLatitude(latitude)
                                                        component.setLongitude(longitude)
                                                        component.setDefaultDate(defaultDate)

                                                        // Approval placeholders take their real type from
                                                        // the link name. If that resolves to pending or
                                                        // completed approvals, the id becomes -100 or -101;
                                                        // otherwise the parsed Component_ID is kept.
                                                        if ((component.type == ZCComponentType.APPROVALS_PENDING)) {
                                                            component.setType(
                                                                ZCComponentType.getComponentType(
                                                                    componentappLink
                                                                )
                                                            )
                                                            component.setComponentID(
                                                                when (component.type) {
                                                                    ZCComponentType.APPROVALS_PENDING -> "-100"
                                                                    ZCComponentType.APPROVALS_COMPLETED -> "-101"
                                                                    else -> compid
                                                                }
                                                            )
                                                        }
                                                        // Hidden components go to a separate list.
                                                        // componentListHasOnlyHiddenComponents stays true
                                                        // when no visible supported component was found,
                                                        // including for a section with no components at all.
                                                        if (!isComponentHidden) {
                                                            componentListHasOnlyHiddenComponents = false
                                                            component_datalist.add(component)
                                                        } else {
                                                            hiddenComponentsList.add(component)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Approval sections replace the server Link_Name with a fixed link
                                // name.
                                section_sectionfieldName = if (approval) "zc_mobile_link_name__approval_section" else section_sectionfieldName
                                val section = ZCSection(zcApp, section_sectionDisplayName, section_sectionfieldName, isHidden, section_sectionId, section_modifiedTime, approval)
                                section.setIconUnicodeValue(section_icon, type)
                                section.setIconClassName(section_iconclass)
                                section.addComponents(component_datalist)
                                section.setHiddenComponents(hiddenComponentsList)
                                section.setAllComponentsHidden(componentListHasOnlyHiddenComponents)
                                sectionDetailsList.add(section)
                            }
                        }
                    } else if (section_response_nodes.nodeName == "Languages") {
                        val section_attr = section_response_nodes.attributes
                        // The language type comes from the Type attribute and defaults to the
                        // string 2 when the attribute is missing.
                        val languageType = if (section_attr.getNamedItem("Type") != null) section_attr.getNamedItem(
                                "Type"
                        ).nodeValue else "2"
                        val languages_nodes = section_response_nodes.childNodes
                        val languages_nodesLength = languages_nodes.length
                        val languageConfigurationList: MutableList<ZCTranslation.LanguageConfiguration> = ArrayList()
                        var isrtl: Boolean
                        var language_value: Node
                        var defaultLanguage = ""
                        var languageName: String?
                        for (x in 0 until languages_nodesLength) {
                            language_value = languages_nodes.item(x)
                            if (language_value.nodeName == "Value") {
                                val language_attr = language_value.childNodes
                                val language_attrLength = language_attr.length
                                var language_attr_node: Node
                                languageName = null
                                isrtl = false
                                for (y in 0 until language_attrLength) {
                                    language_attr_node = language_attr.item(y)
                                    if (language_attr_node.nodeName == "Name") {
                                        languageName = getStringValue(language_attr_node, "")
                                        // zh-tw in any letter case is rewritten as zh_TW, and
                                        // other names are kept as sent. Example: ZH-TW becomes
                                        // zh_TW, while en stays en.
                                        if (languageName != null && languageName.equals("zh-tw", true)) {
                                            languageName = "zh_TW"
                                        }
                                    }
                                    if (language_attr_node.nodeName == "isRTL") {
                                        isrtl = getBooleanValue(language_attr_node, isrtl)
                                    }
                                }
                                // When a Value has no non-blank Name child, the Value element's
                                // own text is used as the name. A name that is still null or blank
                                // is not added to the configuration list.
                                if (languageName == null || languageName.isBlank()){
                                    languageName = getStringValue(language_value, null)
                                    if (languageName != null && languageName.equals("zh-tw", true)) {
                                        languageName = "zh_TW"
                                    }
                                }

                                if(languageName != null && languageName.isNotBlank()) {
                                    languageConfigurationList.add(ZCTranslation.LanguageConfiguration(
                                            languageName, isrtl))
                                }
                            }
                            // Default_Choice sets the default language with the same zh-tw
                            // rewrite. With several, the last one wins; with none, the default
                            // stays an empty string.
                            if (language_value.nodeName == "Default_Choice") {
                                app_language = getStringValue(language_value, "")!!
                                if (app_language.equals("zh-tw", true)) {
                                    app_language = "zh_TW"
                                }
                                defaultLanguage = app_language
                            }
                        }

                        // A new ZCTranslation replaces any earlier one each time a Languages
                        // element is processed.
                        zcApp.translation = ZCTranslation(languageType, languageConfigurationList, defaultLanguage)
                    }else if(section_response_nodes.nodeName == "Features"){
                        val featureNodesList = section_response_nodes.childNodes
                        val featureNodesListLength = featureNodesList.length
                        var featureNode1:Node
                        for(i2 in 0 until featureNodesListLength){
                            featureNode1 = featureNodesList.item(i2)
                            if(featureNode1.nodeName == "offline") {
                                zcApp.isOfflineSupported = getBooleanValue(featureNode1, false)
                            }
                        }
                    }

                }

            } else if (nodeName == "license_enabled") {
                // A license_enabled element that is empty or not true throws ZCException with code
                // 3 and stops parsing.
                if (!getBooleanValue(response_nodes, false)) {
                    throw ZCException(ZOHOCreator.getResourceString().getString("please_subscribe_to_professional_edition_and_get_access"), 3)
                }

            } else if (nodeName == "evaluationDays") {
                // evaluationDays is stored as a global string property; an empty element stores an
                // empty string.
                ZOHOCreator.setProperty("evaluationDays", getStringValue(response_nodes, ""))
            }
        }
        // Without any Layout Type, the listing type is reset to 1, overriding what an earlier
        // parse may have set.
        if(!hasLayout){
            ZCTheme.setSectionListingType(1)
        }

        ZCTheme.setSectionsLayoutAvailable(hasLayout)
        // For one specific portal, identified by a non-zero portal id plus fixed owner and app
        // link names, the app theme is set to 1000 after the Theme element has been applied, so
        // this value takes precedence.
        if(ZOHOCreator.portalID != 0L && "exampleowner" == ZOHOCreator.portalSharedBy && "example-app" == ZOHOCreator.portalAppLinkName){
            ZCTheme.setAppTheme(1000)
        }
        // offline mode is always turned off, whatever the server reports
        zcApp.isOfflineSupported = false
        return sectionDetailsList
    }

    /**
     * Reads one quickview (isQuickView true) or detailview layout node into the report. A header
     * menu becomes the navigation menu in quick view or the summary view menu in detail view. Each
     * datablocks child becomes a ZCDatablock carrying its identifiers, gesture and button actions,
     * field names and custom layout node. Afterwards, quick view writes header actions, padding
     * and custom-layout flags, while detail view builds a single tab of cells from the report
     * columns. Any exception inside the parse is printed and swallowed, but the closing block
     * still runs.
     */
    private fun parseQuickOrDetailViewLayout(layoutNode: Node, toReturn: ZCReport, isQuickView: Boolean) {

        val viewZMLChildNodes: NodeList
        val length: Int

        var label_attr: NamedNodeMap
        var viewZMLNode: Node
        var viewMenuAction = ZCRecordAction(ZCRecordActionType.DO_NOTHING)
        var datablockLength: Int

        var navigation_menu_action = ZCRecordAction(ZCRecordActionType.DO_NOTHING)
        var datablockNode: NodeList

        var blocktype = -1

        var nestedDatablockfieldname: String

        var title = ""

        var datablockidentifier: String

        var datablockbaseidentifier: String

        var relatedfieldname = ""

        var viewlinkname: String

        var viewid = "-1"

        var formlinkname = ""

        var applinkname = ""

        var gridView = false

        var layouttype = -2

        var datablockAttr: NamedNodeMap

        var customLayoutXMLNode: Node? = null

        val datablockList = ArrayList<ZCDatablock>()

        var report_tap_action = ZCRecordAction(ZCRecordActionType.DO_NOTHING)
        var nestedDatablockNode: Node
        var detailFieldsLength: Int
        var record_action_map: HashMap<Int, ZCRecordAction>
        var report_long_press_action = ZCRecordAction(ZCRecordActionType.DO_NOTHING)
        var detailFields: ArrayList<String>
        var report_left_swipe_action = ZCRecordAction(ZCRecordActionType.DO_NOTHING)
        var detailFieldsList: NodeList
        var report_right_swipe_action = ZCRecordAction(ZCRecordActionType.DO_NOTHING)
        var report_bottom_action = ZCRecordAction(ZCRecordActionType.DO_NOTHING)
        var padding = false

        var headerEnable = true

        var recordMenuActionsForQuickViewPresent = false

        try {

            viewZMLChildNodes = layoutNode.childNodes

            length = viewZMLChildNodes.length

            for (i in 0 until length) {
                viewZMLNode = viewZMLChildNodes.item(i)

                if (viewZMLNode.nodeName == "menu") {

                    label_attr = viewZMLNode.attributes
                    // Only a menu whose position attribute is header is used at this level; other
                    // menus are ignored.
                    if (label_attr.getNamedItem("position") != null && label_attr.getNamedItem("position").nodeValue == "header") {

                        if (isQuickView) {
                            navigation_menu_action = parseAndSetActions(viewZMLNode, navigation_menu_action, true, toReturn)

                            // Navigation actions are adjusted for the report's html tag and type.
                            // The report type must be set, as it is forced non-null.
                            ZOHOCreatorReportUtil.updateNavigationMenuActionsWithParams(toReturn.zcHtmlTag, navigation_menu_action, toReturn.type!!)
                        } else {
                            viewMenuAction = parseAndSetActions(viewZMLNode, viewMenuAction, true, toReturn)
                            // When the html tag forbids print in summary, the first PRINT action
                            // is removed and the scan stops. Example: EDIT, PRINT, DELETE becomes
                            // EDIT, DELETE. With no html tag or no actions, the list is left
                            // alone.
                            if (toReturn.zcHtmlTag != null && !toReturn.zcHtmlTag!!.isPrintAllowedInSummary && viewMenuAction.actions != null) {
                                val viewMenuActionsList = viewMenuAction.actions

                                var i1 = 0
                                val viewMenuActionsListSize = viewMenuActionsList.size
                                while(i1 < viewMenuActionsListSize){
                                    if(ZCActionType.PRINT == viewMenuActionsList[i1].type){
                                        viewMenuActionsList.removeAt(i1)
                                        break
                                    }
                                    i1 += 1
                                }
                            }
                        }

                    }
                } else if (viewZMLNode.nodeName == "datablocks") {

                    datablockNode = viewZMLNode.childNodes
                    datablockLength = datablockNode.length

                    for (j in 0 until datablockLength) {

                        detailFields = ArrayList()
                        val detailNode = datablockNode.item(j)
                        datablockAttr = detailNode.attributes

                        // identifier, viewlinkname and viewid are required. A missing one throws
                        // ZCException, which the catch at the end of the try prints, so the
                        // datablocks parsed so far in this call are not stored on the report.
                        if (datablockAttr.getNamedItem("identifier") == null) {
                            throw ZCException(ZOHOCreator.getResourceString().getString("an_error_has_occured"), ZCException.ERROR_OCCURED, "In Quick view, datablock identifier is missing.")
                        }
                        datablockidentifier = datablockAttr.getNamedItem("identifier").nodeValue

                        // baseidentifier falls back to the identifier when absent.
                        datablockbaseidentifier = if (datablockAttr.getNamedItem("baseidentifier") != null) {
                            datablockAttr.getNamedItem("baseidentifier").nodeValue
                        } else {
                            datablockidentifier
                        }


                        if (datablockAttr.getNamedItem("viewlinkname") == null) {
                            throw ZCException(ZOHOCreator.getResourceString().getString("an_error_has_occured"), ZCException.ERROR_OCCURED, "In Quick view, view link name is missing.")
                        }
                        viewlinkname = datablockAttr.getNamedItem("viewlinkname").nodeValue

                        if (datablockAttr.getNamedItem("viewid") != null) {
                            val viewIdValue: String? = datablockAttr.getNamedItem("viewid").nodeValue
                            // A viewid attribute with a null value keeps the previous viewid,
                            // which starts at -1.
                            if (viewIdValue != null) {
                                viewid = viewIdValue
                            }
                        } else {
                            throw ZCException(ZOHOCreator.getResourceString().getString("an_error_has_occured"), ZCException.ERROR_OCCURED, "In Quick view, viewid is missing.")
                        }
                        if (datablockAttr.getNamedItem("formlinkname") != null) {
                            formlinkname = datablockAttr.getNamedItem("formlinkname").nodeValue
                        }

                        if (datablockAttr.getNamedItem("applinkname") != null) {
                            applinkname = datablockAttr.getNamedItem("applinkname").nodeValue
                        }

                        if (datablockAttr.getNamedItem("fieldname") != null) {
                            relatedfieldname = datablockAttr.getNamedItem("fieldname").nodeValue
                        }
                        if (datablockAttr.getNamedItem("title") != null) {
                            title = datablockAttr.getNamedItem("title").nodeValue
                        }

                        if (datablockAttr.getNamedItem("layouttype") != null) {
                            // layouttype and blocktype must be integers. Other text throws
                            // NumberFormatException, which ends the parse through the catch.
                            layouttype = datablockAttr.getNamedItem("layouttype").nodeValue.toInt()
                        }
                        if (datablockAttr.getNamedItem("blocktype") != null) {
                            blocktype = datablockAttr.getNamedItem("blocktype").nodeValue.toInt()
                        }
                        if (datablockAttr.getNamedItem("displaytype") != null) {
                            val displayType = datablockAttr.getNamedItem("displaytype").nodeValue
                            // displaytype 0 or 2 turns on padding for the report, and once it is
                            // on, no later datablock turns it off. Example: displaytype 1 leaves
                            // padding unchanged.
                            if (displayType != null && (displayType.toInt() == 2 || displayType.toInt() == 0)) {
                                padding = true
                            }
                        }

                        if (datablockAttr.getNamedItem("isheaderenabled") != null) {
                            // isheaderenabled uses String.toBoolean, so any text other than true,
                            // in any letter case, disables the header.
                            headerEnable = datablockAttr.getNamedItem("isheaderenabled").nodeValue.toBoolean()
                        }


                        // Button actions and the related-list header menu are created fresh for
                        // each datablock.
                        val report_datablock_action = ZCRecordAction(ZCRecordActionType.DO_NOTHING)
                        var relatedListview_menu_action = ZCRecordAction(ZCRecordActionType.DO_NOTHING)
                        detailFieldsList = detailNode.childNodes

                        detailFieldsLength = detailFieldsList.length

                        for (k in 0 until detailFieldsLength) {

                            nestedDatablockNode = detailFieldsList.item(k)

                            nestedDatablockfieldname = nestedDatablockNode.nodeName

                            if (nestedDatablockfieldname == "menu") {

                                label_attr = nestedDatablockNode.attributes

                                // Within a datablock, a bottom menu is used only in quick view and
                                // a header menu only in detail view; menus without a position are
                                // ignored.
                                if (label_attr.getNamedItem("position") != null) {
                                    if (label_attr.getNamedItem("position").nodeValue == "bottom") {
                                        if (isQuickView) {
                                            report_bottom_action = parseAndSetActions(nestedDatablockNode, report_bottom_action, true, toReturn)
                                            // Inline actions that the report's html tag does not
                                            // allow are removed right after parsing, using the
                                            // non-tablet rule.
                                            checkAndUpdateRecordActionsIfInline(toReturn, report_bottom_action, false)
                                        }
                                    } else if (label_attr.getNamedItem("position").nodeValue == "header") {
                                        if (!isQuickView) {
                                            relatedListview_menu_action = parseAndSetActions(nestedDatablockNode, report_bottom_action, true, toReturn)
                                        }
                                    }
                                }
                            } else if (nestedDatablockfieldname == "ontap" || nestedDatablockfieldname == "onclick") {
                                // ontap and onclick are treated the same, and both fill the tap
                                // action.
                                if (isQuickView) {
                                    report_tap_action = parseAndSetActions(nestedDatablockNode, report_tap_action, true, toReturn)
                                    checkAndUpdateRecordActionsIfInline(toReturn, report_tap_action, false)
                                }
                            } else if (nestedDatablockfieldname == "onlongpress") {
                                if (isQuickView) {
                                    report_long_press_action = parseAndSetActions(nestedDatablockNode, report_long_press_action, true, toReturn)
                                    // A long-press menu with exactly one action is switched back
                                    // to the popup list type, instead of the single-action type
                                    // that parseAndSetActions assigns.
                                    if (report_long_press_action.actions.size == 1) {
                                        report_long_press_action.recordActionType = ZCRecordActionType.SHOW_LIST_OF_ACTIONS_IN_POPUP
                                    }
                                    checkAndUpdateRecordActionsIfInline(toReturn, report_long_press_action, false)
                                }
                            } else if (nestedDatablockfieldname == "onleftswipe") {
                                if (isQuickView) {
                                    report_left_swipe_action = parseAndSetActions(nestedDatablockNode, report_left_swipe_action, true, toReturn)
                                    checkAndUpdateRecordActionsIfInline(toReturn, report_left_swipe_action, false)
                                }
                            } else if (nestedDatablockfieldname == "onrightswipe") {
                                if (isQuickView) {
                                    report_right_swipe_action = parseAndSetActions(nestedDatablockNode, report_right_swipe_action, true, toReturn)
                                    checkAndUpdateRecordActionsIfInline(toReturn, report_right_swipe_action, false)
                                }
                            } else if (nestedDatablockfieldname == "zml") {
                                val zmlChildNodes = nestedDatablockNode.childNodes
                                val length1 = zmlChildNodes.length
                                for (i3 in 0 until length1) {
                                    val tabnode = zmlChildNodes.item(i3)
                                    if ("layoutfields" == tabnode.nodeName) {
                                        // Grid view is turned on only in quick view for tablet
                                        // users.
                                        if (isQuickView && ZOHOCreator.isTabletUser) {
                                            gridView = true
                                        }
                                        val layoutFieldsList = tabnode.childNodes
                                        val layoutFieldsLength = layoutFieldsList.length

                                        var componentfieldnode: Node
                                        var name: String
                                        // counts supported fields and buttons placed before each button
                                        var buttonPosition = 0
                                        for (m in 0 until layoutFieldsLength) {
                                            componentfieldnode = layoutFieldsList.item(m)
                                            var isComponentSupported = false
                                            val componentNode_Name = componentfieldnode.nodeName
                                            if (componentNode_Name == "field") {
                                                name = getStringValue(componentfieldnode, "")!!
                                                // A field name is kept only when it matches a report
                                                // column. Example: with columns A and B, the fields
                                                // A, X, B keep A and B.
                                                for (n in toReturn.columns.indices) {
                                                    if (toReturn.columns[n].fieldName == name) {
                                                        isComponentSupported = true
                                                        break
                                                    }
                                                }
                                                if (name.isNotEmpty() && isComponentSupported) {
                                                    detailFields.add(name)
                                                }
                                            } else if (componentNode_Name == "button") {
                                                // Every button counts toward later positions,
                                                // including one that setButtonActions skips.
                                                // Example: field A (a column), field X (not a
                                                // column), then a button gives the button position
                                                // 1, since only A counts before it.
                                                setButtonActions(componentfieldnode, toReturn, report_datablock_action, buttonPosition)
                                                isComponentSupported = true
                                            }
                                            if(isComponentSupported){
                                                buttonPosition++
                                            }
                                        }
                                    } else {
                                        // Any zml child other than layoutfields, whitespace text
                                        // nodes included, makes the whole zml node this
                                        // datablock's custom layout node.
                                        customLayoutXMLNode = nestedDatablockNode
                                    }
                                }
                            }
                        }

                        // keys: 1 tap, 2 long press, 3 left swipe, 4 right swipe, 6 bottom menu, 7 datablock buttons, 8 related list header menu
                        record_action_map = HashMap()
                        // Quick view adds the gesture and bottom-menu actions, while detail view
                        // stores only keys 7 and 8. recordMenuActionsForQuickViewPresent becomes
                        // true once any datablock's bottom menu has at least one action.
                        if (isQuickView) {
                            if (report_bottom_action.actions.size > 0) {
                                recordMenuActionsForQuickViewPresent = true
                            }
                            record_action_map[1] = report_tap_action
                            record_action_map[2] = report_long_press_action
                            record_action_map[3] = report_left_swipe_action
                            record_action_map[4] = report_right_swipe_action
                            record_action_map[6] = report_bottom_action
                        }
                        record_action_map[7] = report_datablock_action
                        record_action_map[8] = relatedListview_menu_action

                        val datablock = ZCDatablock(title, datablockidentifier, datablockbaseidentifier, viewlinkname, viewid, layouttype, blocktype, record_action_map)
                        datablock.headerEnabled = headerEnable

                        datablock.setFormLinkName(formlinkname)

                        datablock.appLinkName = applinkname
                        datablock.relatedFieldName = relatedfieldname
                        if (!gridView) {
                            // The built-in panel replaces the layout when there is no custom node
                            // or when its first child is not a panel element; a whitespace text
                            // node before panel also counts as not a panel. Grid view keeps
                            // whatever node was found, even null.
                            if (customLayoutXMLNode == null || customLayoutXMLNode.firstChild == null || customLayoutXMLNode.firstChild.nodeName != "panel") {
                                // default single-row panel for datablocks without their own panel layout
                                val dbFactory =
                                        DocumentBuilderFactory.newInstance()
                                // The fallback markup is a fixed string, so a plain
                                // DocumentBuilderFactory is used, and a parser error would land in
                                // the surrounding catch.
                                val dBuilder = dbFactory.newDocumentBuilder()
                                val panelContent = ("<zml>" +
                                        "<panel>" +
                                        "<pr " +
                                        "id=\"pr1\" " +
                                        "height=\"60px\" " +
                                        "width=\"fill\">" +
                                        "<pc width=\"100%\">" +
                                        "<text " +
                                        "color=\"#000000\" " +
                                        "id=\"txt10\" " +
                                        "marginTop=\"12px\" " +
                                        "numOfLines=\"1\" " +
                                        "size=\"3\" " +
                                        "textAlign=\"left\" " +
                                        "value=\"\"/>\n" +
                                        "</pc>" +
                                        "</pr>" +
                                        "</panel>" +
                                        "</zml>")
                                val doc =
                                        dBuilder.parse(
                                                ByteArrayInputStream(
                                                        panelContent.toByteArray(
                                                                Charsets.UTF_8
                                                        )
                                                )
                                        )
                                customLayoutXMLNode = doc.documentElement

                            }
                        }

                        datablock.setCustomLayoutXmlNode(customLayoutXMLNode)
                        datablockList.add(datablock)

                        // The field name list is attached after the datablock is already in
                        // datablockList; the list holds the same object, so the order of these two
                        // steps does not matter.
                        datablock.datablockFieldsStringList = detailFields
                    }
                }
                if (isQuickView) {
                    toReturn.quickViewDatablocksList = datablockList
                    toReturn.gridView = gridView
                    if (gridView) {
                        val fieldsList = ArrayList<ZCField>()
                        // Grid-view listing columns are built only when there is exactly one
                        // datablock with field names, and they follow that datablock's field
                        // order. Example: fields B, A give columns B then A. In every other grid
                        // case, the listing columns become an empty list.
                        if (datablockList.size == 1 && datablockList[0].datablockFieldsStringList.isNotEmpty()) {
                            val detailFields = (toReturn.quickViewDatablocksList[0] as ZCDatablock).datablockFieldsStringList
                            for (name in detailFields) {
                                for (lField in toReturn.columns) {
                                    if (lField.fieldName == name) {
                                        fieldsList.add(lField)
                                        break
                                    }
                                }
                            }
                        }
                        toReturn.recordListingColumns = fieldsList
                    }
                } else {
                    toReturn.setDetailViewDatablocksList(datablockList)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This block runs even if the parse above threw and was caught.
        if (isQuickView) {
            val header_menu_action = getHeaderMenuAction(toReturn)
            toReturn.navigationMenuAction = navigation_menu_action
            toReturn.headerMenuAction = header_menu_action
            toReturn.setisPadding(padding)
            toReturn.setCustomLayout(true)
            toReturn.recordMenuActionsForQuickViewPresent = recordMenuActionsForQuickViewPresent
        } else {
            var html_tag: String? = ""
            var report_column: ZCColumn
            val zcTabs = ArrayList<ZCTab>()
            val cells = ArrayList<ZCCell>()
            // Detail view builds one tab holding one cell per report column. primaryLinkName is
            // the first column's fieldName, or an empty string when the report has no columns.
            // Each column must have a display name, as it is forced non-null.
            if (toReturn.columns.isNotEmpty()) {
                html_tag = toReturn.columns[0].fieldName
                for (i in toReturn.columns.indices) {
                    report_column = toReturn.columns[i]
                    cells.add(ZCCell(report_column.type.fieldTypeIntegerConstant, report_column.displayName!!, report_column.fieldName))
                }
            }
            val zcTab = ZCTab(-1, "Tab+1", 1, true)
            zcTab.components = cells
            zcTabs.add(zcTab)
            zcTab.setCustomLayout(true)
            toReturn.setZcTabs(zcTabs)
            toReturn.primaryLinkName = html_tag
            toReturn.navigationMenuActionInSummary = viewMenuAction
            toReturn.setPageNumberEnabled(true)
        }
    }

    /**
     * Turns the item children of a menu node into a popup list of actions. Each item's type
     * attribute is parsed as an integer, and non-numeric text throws NumberFormatException; a
     * functionid, when present, marks a custom action, and a functionid of null skips the item. An
     * item is kept only if its type is known, allowed in this kind of view and permitted by
     * isPermissionAllowed. ADD actions go to the front while others keep document order: EDIT,
     * ADD, DELETE becomes ADD, EDIT, DELETE, and a second ADD goes before the first.
     */
    private fun getMenuActions(actionNodes: Node, report: ZCReport): ZCRecordAction {

        val menuItemNodeList = actionNodes.childNodes
        val actionList = ArrayList<ZCAction>()
        var menuItemName: String
        var compPopupLinkName: String
        var actionTypeFromServer: Int
        var customActionId: Long
        var isCustomActionIdExists: Boolean
        for (p in 0 until menuItemNodeList.length) {

            val menuItemNode = menuItemNodeList.item(p)
            if (menuItemNode.nodeName == "item") {
                val menuItemNodeAttr = menuItemNode.attributes
                menuItemName = ""
                compPopupLinkName = ""
                // Reset for each item so that values from the previous item do not leak into this
                // one.
                actionTypeFromServer = -1
                isCustomActionIdExists = false
                customActionId = -1
                if (menuItemNodeAttr.getNamedItem("name") != null) {
                    menuItemName = menuItemNodeAttr.getNamedItem("name").nodeValue
                }
                if (menuItemNodeAttr.getNamedItem("type") != null) {

                    compPopupLinkName = menuItemNodeAttr.getNamedItem("type").nodeValue
                    actionTypeFromServer = Integer.parseInt(compPopupLinkName)
                }
                if (menuItemNodeAttr.getNamedItem("functionid") != null) {
                    val menuItemActionIdStringVal = menuItemNodeAttr.getNamedItem("functionid").nodeValue
                    if(menuItemActionIdStringVal == "null"){
                        continue
                    }
                    customActionId = menuItemActionIdStringVal.toLong()
                    isCustomActionIdExists = true
                }
                val actionType = ZCActionType.getActionType(actionTypeFromServer)
                val customActions = report.customActions
                if (
                        actionType != ZCActionType.UNKNOWN &&
                        ZCActionType.isAllowedActionInView(
                                actionType,
                                report.isListReportComponent
                        ) && isPermissionAllowed(actionType, report)
                ) {
                    var isCriteriaSet = false
                    val zcAction: ZCAction
                    // Custom actions use their id as the link name and copy isCriteriaSet from the
                    // report's custom action with the same id, or false if none matches. Other
                    // actions keep the type attribute text as their link name.
                    if(isCustomActionIdExists) {
                        for(element in customActions) {
                            if (element.getCustomActionId() == customActionId) {
                                isCriteriaSet = element.isCriteriaSet
                                break
                            }
                        }
                        zcAction = ZCAction(actionType, menuItemName, customActionId.toString(), customActionId)
                        zcAction.isCriteriaSet = isCriteriaSet
                    }else{
                        zcAction = ZCAction(actionType, menuItemName, compPopupLinkName)
                    }
                    if (zcAction.type == ZCActionType.ADD) {
                        actionList.add(0, zcAction)
                    } else {
                        actionList.add(zcAction)
                    }
                }
            }
        }
        val recordAction = ZCRecordAction(actionList)
        recordAction.recordActionType = ZCRecordActionType.SHOW_LIST_OF_ACTIONS_IN_POPUP
        return recordAction
    }
    /**
     * Action types that need no permission always pass. ADD, EDIT, BULK_EDIT, DELETE, DUPLICATE,
     * EXPORT and PRINT pass only with the matching report flag, and any other type that requires
     * permission is refused.
     */
    private fun isPermissionAllowed(actionType: ZCActionType, report: ZCReport): Boolean {
        if (!ZCActionType.isPermissionRequiredField(actionType) ||
                actionType == ZCActionType.ADD && report.isAddAllowed ||
                actionType == ZCActionType.EDIT && report.isEditAllowed ||
                actionType == ZCActionType.BULK_EDIT && report.isBulkEditAllowed ||
                actionType == ZCActionType.DELETE && report.isDeleteAllowed ||
                actionType == ZCActionType.DUPLICATE && report.isDuplicateAllowed ||
                actionType == ZCActionType.EXPORT && report.isExportAllowed ||
                actionType == ZCActionType.PRINT && report.isPrintAllowed) {
            return true
        }
        return false
    }

    /**
     * Builds the header menu in a fixed order: Search, Filter, Group by, Sort. Search needs at
     * least one column and Filter needs at least one filter, and each also needs canAddZCAction to
     * allow it for the report's html tag. The id passed with each action is a fixed constant for
     * that action type.
     */
    private fun getHeaderMenuAction(report: ZCReport): ZCRecordAction {

        val actionList = ArrayList<ZCAction>()

        var type = ZCActionType.SEARCH
        if (ZCReport.canAddZCAction(report.zcHtmlTag, type)) {
            if (report.columns != null && report.columns.isNotEmpty()) {
                val reportAction = ZCAction(type, "Search", "78900000000201") //No i18n
                actionList.add(reportAction)
            }
        }
        if (report.filters != null && report.filters.isNotEmpty()) {
            type = ZCActionType.FILTER
            if (ZCReport.canAddZCAction(report.zcHtmlTag, type)) {
                val reportAction = ZCAction(type, "Filter", "78900000000202")
                actionList.add(reportAction)
            }
        }
        // By operator precedence, this reads: the type is null, or it is none of MAP, CALENDAR and
        // TIMELINE. So those three report types get neither Group by nor Sort, and KANBAN gets
        // Sort but not Group by. Each of these two actions also requires the report to have
        // supported fields.
        if (report.type == null || (report.type != ZCComponentType.MAP && report.type != ZCComponentType.CALENDAR) && report.type != ZCComponentType.TIMELINE) {
            if (report.type != ZCComponentType.KANBAN) {
                type = ZCActionType.GROUP_BY
                if (ZCReport.canAddZCAction(report.zcHtmlTag, type)) {
                    if (ZOHOCreatorReportUtil.isViewHasGroupSupportedFields(report)) {
                        val reportAction = ZCAction(type, "Group by", "78900000000203") //No i18n
                        actionList.add(reportAction)
                    }
                }
            }

            type = ZCActionType.SORT
            if (ZCReport.canAddZCAction(report.zcHtmlTag, type)) {
                if (ZOHOCreatorReportUtil.isViewHasSortSupportedFields(report)) {
                    val reportAction = ZCAction(type, "Sort", "78900000000204") //No i18n
                    actionList.add(reportAction)
                }
            }
        }

        return ZCRecordAction(actionList)
    }

    /**
     * Parses a layout XML string with external entities disabled and applies each quickview and
     * detailview child of the root to the report. After a quick view, the resulting navigation
     * menu gets mobile-specific actions for REPORT types and calendar navigation for CALENDAR or
     * TIMELINE types, and it reveals its first action. Configuration and SAX errors are rethrown
     * as ZCException with GENERAL_ERROR, while IOException is only printed. Most errors raised
     * while reading a layout node are caught inside parseQuickOrDetailViewLayout.
     */
    fun parseAndSetLayoutsInView(layoutResponse: String, toReturn: ZCReport, addMobileActions: Boolean) {

        var dBuilder: DocumentBuilder?
        try {

            var nodeName: String
            val dbFactory = newSecureDocumentBuilderFactory()
            dBuilder = dbFactory.newDocumentBuilder()
            val sr = StringReader(layoutResponse)
            val doc = dBuilder!!.parse(InputSource(sr))

            // The root is taken as the document's first child node; its child elements other than
            // quickview and detailview are skipped.
            val docElement = doc.firstChild
            val nodeList:NodeList = docElement.childNodes
            val nodeListLength = nodeList.length
            var node: Node

            for (i in 0 until nodeListLength) {
                node = nodeList.item(i)
                nodeName = node.nodeName
                if (nodeName == "quickview") {
                    parseQuickOrDetailViewLayout(node, toReturn, true)
                    val navAction = toReturn.navigationMenuAction
                    if (navAction != null) {
                        if (toReturn.type == ZCComponentType.REPORT) {
                            ZCReport.addMobileSpecificActions(toReturn, navAction, addMobileActions, true)
                        }
                        if (toReturn.type == ZCComponentType.CALENDAR || toReturn.type == ZCComponentType.TIMELINE) {
                            ZOHOCreatorReportUtil.addCalendarNavigationActions(toReturn, navAction)
                        }
                        navAction.revealFirstAction = true
                    }
                } else if (nodeName == "detailview") {
                    parseQuickOrDetailViewLayout(node, toReturn, false)
                }
            }
        } catch (e: ParserConfigurationException) {
            e.printStackTrace()
            throw ZCException(ZOHOCreator.getResourceString().getString("an_error_has_occured"), ZCException.GENERAL_ERROR, "Unable to parse layout's xml string in report meta. \n" + e.message)
        } catch (e: SAXException) {
            e.printStackTrace()
            throw ZCException(ZOHOCreator.getResourceString().getString("an_error_has_occured"), ZCException.GENERAL_ERROR, "Unable to parse layout's xml string in report meta. \n" + e.message)

        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Adds one datablock button as an action. With an actionid attribute the button is a custom
     * action of type 0, and an actionid of null drops the button. Without actionid, the type
     * lookup uses -1 and the action id stays -1. The button's text becomes actionName, and the
     * same type, view and permission checks as for menu items apply before the action is added
     * with its position.
     */
    private fun setButtonActions(nestedDatablockNode: Node, report: ZCReport, report_datablock_action: ZCRecordAction, button_position: Int) {

        var componentPopupLinkName = ""
        val componentPopupActionIdStrVal: String
        val label_attr = nestedDatablockNode.attributes
        var buttonName = ""
        if (label_attr.getNamedItem("action_name") != null) {
            buttonName = label_attr.getNamedItem("action_name").nodeValue
        }
        var actionId = -1L
        var compActionType = -1
        if (label_attr.getNamedItem("actionid") != null) {
            componentPopupActionIdStrVal = label_attr.getNamedItem("actionid").nodeValue
            if(componentPopupActionIdStrVal == "null"){
                return
            }
            actionId = componentPopupActionIdStrVal.toLong()
            // a button bound to an action id is resolved as action type 0
            compActionType = 0
        }

        componentPopupLinkName = getStringValue(nestedDatablockNode, "")!!
        val actionType = ZCActionType.getActionType(compActionType)
        val customActions = report.customActions
        if (
                actionType != ZCActionType.UNKNOWN &&
                ZCActionType.isAllowedActionInView(
                        actionType,
                        report.isListReportComponent
                ) && isPermissionAllowed(actionType, report)
        ) {

            var isCriteriaSet = false
            // isCriteriaSet is taken from the report custom action whose id matches, and is false
            // when none does.
            for(customAction in customActions) {
                if (customAction.getCustomActionId() == actionId) {
                    isCriteriaSet = customAction.isCriteriaSet
                    break
                }
            }

            val datablockAction = ZCAction(actionType, buttonName, actionId.toString(), actionId)
            datablockAction.actionName = componentPopupLinkName
            datablockAction.isCriteriaSet = isCriteriaSet
            datablockAction.setButtonPosition(button_position)
            report_datablock_action.addAction(datablockAction)
        }
    }

    /**
     * Removes, in place, the actions that the report's html tag does not allow, and runs only when
     * both the html tag and the action list exist. After a removal the index steps back, so the
     * element shifted into that slot is checked next. Example: for A (disallowed), B, removing A
     * leaves B at index 0, which is examined next. Null entries are kept.
     */
    private fun checkAndUpdateRecordActionsIfInline(report: ZCReport?, action: ZCRecordAction?, isTabletUser: Boolean) {
        if(report?.zcHtmlTag != null && action?.actions != null) {
            val actions = action.actions
            var i = 0
            while (i < actions.size) {
                if (actions[i] != null && !ZCReport.canAddZCAction(report.zcHtmlTag, actions[i].type, isTabletUser)) {
                    actions.removeAt(i)
                    i--
                }
                i += 1
            }
        }
    }

    /**
     * Builds actions from the node through getMenuActions. A single action gets
     * SHOW_HEADER_OR_PERFORM_ACTION, while none or two or more keep the popup list type.
     * revealFirstAction mirrors allowInline, which every caller in this object passes as true.
     */
    private fun parseAndSetActions(nestedDatablockNode: Node, report_action: ZCRecordAction, allowInline:Boolean, report: ZCReport): ZCRecordAction {
        val action = getMenuActions(nestedDatablockNode, report)

        if (action.actions.size == 1) {
            action.recordActionType = ZCRecordActionType.SHOW_HEADER_OR_PERFORM_ACTION
        }
        action.revealFirstAction = allowInline

        return action
    }

    /**
     * Returns the first non-blank character data inside the first dsp child of a zml root. Any
     * parse failure is rethrown as ZCException with GENERAL_ERROR. A root other than zml, or a zml
     * root with no dsp child, throws a tag-not-found ZCException. A dsp with only blank content
     * returns an empty string rather than throwing.
     */
    fun getHTMLContentForPage(response: String): String {
        try {
            val dBuilder = newSecureDocumentBuilderFactory().newDocumentBuilder()
            val sr = StringReader(response)
            val doc = dBuilder.parse(InputSource(sr))
            val docElement = doc.documentElement
            var li: NodeList
            if ("zml" == docElement.nodeName) { // No i18n
                li = docElement.childNodes
                for (i in 0 until li.length) {
                    val nd = li.item(i)
                    if ("dsp" == nd.nodeName) { // No i18n
                        return getCDATAFromNode(nd)
                    }
                }
            }
        } catch (e: Exception) {
            throw ZCException(ZOHOCreator.getResourceString().getString("an_error_has_occured"), ZCException.GENERAL_ERROR, "Error occured while parsing HTML Page v2 api response")
        }
        throw ZCException(ZOHOCreator.getResourceString().getString("an_error_has_occured"), ZCException.GENERAL_ERROR, "Error occured while parsing HTML Page v2 api response - tag not found")
    }

    // Server XML must not load external entities or DTDs; parsers without these features keep their defaults
    private fun newSecureDocumentBuilderFactory(): DocumentBuilderFactory {
        val dbFactory = DocumentBuilderFactory.newInstance()
        try {
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false)
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        } catch (e: ParserConfigurationException) {
        }
        return dbFactory
    }

    /**
     * Returns the first CharacterData child whose data has non-whitespace content, untrimmed, or
     * an empty string if there is none. Text nodes, CDATA sections and comments all implement
     * CharacterData, so whichever qualifying one comes first is returned.
     */
    private fun getCDATAFromNode(ele: Node): String {
        var data: String
        val li = ele.childNodes
        for (i in 0 until li.length) {
            if (li.item(i) is CharacterData) {
                data = (li.item(i) as CharacterData).data
                // trim with it <= ' ' strips spaces and control characters, so a child holding
                // only newlines and tabs is skipped.
                if (data != null && data.trim { it <= ' ' }.isNotEmpty()) {
                    return data
                }
            }
        }
        return ""
    }

    /**
     * Returns the first child's text as an Int, or defaultValue only when the node is null or has
     * no children. Text that is not a plain integer, including text padded with spaces, throws
     * NumberFormatException. Example: <Color>5</Color> gives 5, while <Color/> gives defaultValue.
     */
    fun getIntValue(node: Node?, defaultValue: Int): Int {
        if (node != null && node.firstChild != null) {
            return node.firstChild.nodeValue.toInt()
        }
        return defaultValue
    }
    /**
     * Returns the first child's node value untrimmed, or defaultValue when the node is null or has
     * no children. For an element the first child is normally its text, so an empty element yields
     * the default.
     */
    fun getStringValue(node: Node?, defaultValue: String?): String? {
        if (node != null && node.firstChild != null) {
            return node.firstChild.nodeValue
        }
        return defaultValue
    }
    /**
     * Returns true only for the text true in any letter case, so 1, yes or other text give false.
     * defaultValue is used only for a null node or one with no children.
     */
    fun getBooleanValue(node: Node?, defaultValue: Boolean): Boolean {
        if (node != null && node.firstChild != null) {
            return node.firstChild.nodeValue.toBoolean()
        }
        return defaultValue
    }
    /**
     * Builds a new SimpleDateFormat with the default locale on each call. Text that cannot be
     * parsed returns null, while an invalid pattern throws IllegalArgumentException, which is not
     * caught.
     */
    fun getDateValue(dateString: String, dateFormat: String): Date? {
        val simpleDateFormat: SimpleDateFormat
        try {
            simpleDateFormat = SimpleDateFormat(dateFormat)
            return simpleDateFormat.parse(dateString)
        } catch (e: ParseException) {
        }
        return null
    }
    /**
     * Falls back to defaultValue both when the node is null or has no children and when its text
     * does not parse.
     */
    fun getDateValue(node: Node?, defaultValue: Date?, dateFormat: String): Date? {
        if (node != null && node.firstChild != null) {
            val value = getDateValue(node.firstChild.nodeValue, dateFormat)
            if (value != null) {
                return value
            }
        }
        return defaultValue
    }
    /**
     * Scans the children of response and throws ZCException for the errors it recognises;
     * otherwise it returns normally, as it does for a null document.
     */
    fun parseCommonAPIErrorResponseAndThrowException(document: Document?) {
        if (document == null) {
            return
        }

        val rootNodeChilds: NodeList = document.childNodes
        val rootNodesLength = rootNodeChilds.length

        var response_node: NodeList
        var errorListNode: NodeList
        var error_node: NodeList
        var messageContent: String?
        var responseChildsLength: Int
        var errorListNodeLength: Int
        var errorNodeChildsLength: Int
        var code: Int
        var rootNode: Node
        var responseChildNode: Node
        var errorListNodeChild: Node
        var errorNodeChild: Node

        for (i in 0 until rootNodesLength) {
            rootNode = rootNodeChilds.item(i)
            if (rootNode.nodeName == "response") {
                response_node = rootNode.childNodes
                responseChildsLength = response_node.length
                for (i1 in 0 until responseChildsLength) {
                    responseChildNode = response_node.item(i1)
                    if (responseChildNode.nodeName == "errorlist") {
                        errorListNode = responseChildNode.childNodes
                        errorListNodeLength = errorListNode.length
                        for (j in 0 until errorListNodeLength) {
                            errorListNodeChild = errorListNode.item(j)
                            if (errorListNodeChild.nodeName == "error") {
                                error_node = errorListNodeChild.childNodes
                                errorNodeChildsLength = error_node.length
                                // Each error element's code and message are read fresh, with -1
                                // and an empty string as defaults.
                                code = -1
                                messageContent = ""
                                for (k in 0 until errorNodeChildsLength) {
                                    errorNodeChild = error_node.item(k)
                                    if (errorNodeChild.nodeName == "code") {
                                        code = getIntValue(errorNodeChild, -1)
                                    } else if (errorNodeChild.nodeName == "message") {
                                        messageContent = getStringValue(errorNodeChild, "") ?: ""
                                    }
                                }
                                // An error throws when its code is 3002 or when the errorlist has
                                // exactly one child node. The count includes text nodes, so
                                // whitespace between elements makes it larger than the number of
                                // errors. Example: two error elements whose codes are not 3002
                                // produce no exception.
                                if (code == 3002 || errorListNodeLength == 1) {
                                    throw ZCException(messageContent!!, ZCException.ERROR_OCCURED, "Error code: $code")
                                }
                            }
                        }
                    } else if (responseChildNode.nodeName == "message" || responseChildNode.nodeName == "description") {
                        messageContent = getStringValue(responseChildNode, "")
                        if (messageContent == null) {
                            messageContent = ""
                        }
                        // Only INVALID_TICKET and INVALID_OAUTHTOKEN messages are acted on; other
                        // messages and descriptions are ignored.
                        if (messageContent == "INVALID_TICKET" || messageContent == "INVALID_OAUTHTOKEN") {
                            var isLogoutDone = true
                            // With OAuth on and a helper present, checkAndLogout decides whether
                            // logout happened; without OAuth, logout counts as done. A failed
                            // logout throws a general error carrying the message, and otherwise an
                            // INVALID_TICKET ZCException is thrown.
                            if ((ZOHOCreator.oAuthImplementationEnabled && ZOHOCreator.getZCOAuthHelper() != null)) {
                                isLogoutDone = ZOHOCreator.getZCOAuthHelper()!!.checkAndLogout()
                            }
                            if(!isLogoutDone){
                                throw ZCException(ZOHOCreator.getResourceString().getString("an_error_has_occured"), ZCException.GENERAL_ERROR, messageContent)
                            }
                            throw ZCException(messageContent, ZCException.INVALID_TICKET)
                        }
                    }
                }
            }
        }
    }
}
