/*
 * Loads a component's ZML page, parses it into a ZMLPage, fills in its external data and stores
 * its client tasks on the view model. The view model's zcComponent must be set before fetch runs.
 * A parse failure becomes a ZCException: a JSON error body's description or message is used when
 * present, otherwise a generic localized message.
 */
package com.zoho.creator.ui.page.viewmodel

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.utils.JSONParserKt
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorPageUtil
import com.zoho.creator.zml.android.model.ZMLPage
import com.zoho.creator.zml.android.parser.ZMLParser
import com.zoho.creator.zml.android.util.ZMLException

import kotlin.text.startsWith

import org.json.JSONException
import org.json.JSONObject

internal class ZMLPageFetcher(private val viewModel : ZMLPageViewModel) {

    suspend fun fetch() : ZMLPage{
        // Errors from loading the string are not caught here and reach the caller as they are.
        val zmlStringForPage = ZOHOCreatorPageUtil.getZMLStringForPage(viewModel.zcComponent, false)

        val zmlPageObject: ZMLPage
        try {
            zmlPageObject = ZMLParser.getZMLPage(zmlStringForPage)
        } catch (zmlException: ZMLException) {
            // The server may answer with a JSON error instead of ZML
            if (zmlStringForPage.startsWith("{")) {
                try {
                    val errorMessageJSON = JSONObject(zmlStringForPage)
                    var errorMessage = ""
                    if (errorMessageJSON.has("message") || errorMessageJSON.has("description")) {
                        // Description wins over message when both keys exist; a blank value falls
                        // through to the generic error below.
                        if (errorMessageJSON.has("description")) {
                            errorMessage = errorMessageJSON.optString("description", "")
                        } else {
                            errorMessage = errorMessageJSON.optString("message", "")
                        }
                        if (errorMessage.isNotBlank()) {
                            throw ZCException(
                                errorMessage,
                                5,
                                "Unable to parse page response"
                            )
                        }
                    }
                } catch (jsonException: JSONException) {
                    // Malformed JSON is only logged, so the generic parse error is still thrown.
                    jsonException.printStackTrace()
                }

            }
            val applicationError = ZOHOCreator.getResourceString().getString("an_error_has_occured")
            throw ZCException(
                applicationError,
                2,
                "\nUnable to parse ZML response\n" + zmlException.exceptionMessage
            )
        }

        // Display data is fetched for these ids and merged into the matching elements only when
        // the page declares at least one.
        val externalDataElemIds = zmlPageObject.getExternalDataElementIds()
        if (!externalDataElemIds.isEmpty()) {
            val extDataElems = zmlPageObject.getExternalDataElements()
            val displayJSONObj =
                ZOHOCreatorPageUtil.getDisplayDataForPage(
                    viewModel. zcComponent,
                    externalDataElemIds
                )
            ZMLParser.parseAndSetExternalData(extDataElems, displayJSONObj)
        }

        // Set on each successful fetch, replacing any earlier client tasks.
        viewModel.zcClientTask = JSONParserKt.parseZMLPageClientTasks(zmlPageObject.clientTaskString)


        return zmlPageObject
    }


}
