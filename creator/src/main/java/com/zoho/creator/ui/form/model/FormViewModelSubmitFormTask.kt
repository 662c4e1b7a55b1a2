package com.zoho.creator.ui.form.model

import com.zoho.creator.framework.api.FormAPI
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCButtonType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.utils.JSONParserNew
import com.zoho.creator.framework.utils.ZOHOCreatorFormUtil
import com.zoho.creator.framework.utils.parseAndCallFormEvents
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.form.FormFragment

/**
 * Submits the loaded form (adds or updates its record), or runs the clicked custom button's script.
 * A refusal by the server comes back as an error result with the server's message.
 */
suspend fun submitFormTask(fragmentContext: FormFragment, asyncProperties: AsyncProperties, viewModel: FormViewModel) {
    val form = viewModel.loadedForm
    val button = viewModel.zcButton
    val result = executeAsync(fragmentContext.requireContext().applicationContext, asyncProperties) {
        try {
            if (button != null && button.buttonType == ZCButtonType.BUTTON) {
                executeButton(form!!, button.linkName)
            } else {
                ZOHOCreatorFormUtil.submitForm(form!!)
            }
        } catch (e: ZCException) {
            ZCActionResult().apply {
                isError = true
                mainErrorMessage = e.message
            }
        }
    }
    viewModel.response = result
    viewModel.postValueActionEvent(result != null)
}

/** A custom button's script on the server; its events change the form and its alerts are the message. */
private suspend fun executeButton(form: ZCForm, buttonLinkName: String): ZCActionResult {
    val urlPair = FormAPI.V2.buttonOnClickURL(form.appLinkName, form.componentLinkName, buttonLinkName, form.appOwner, form.formType, form.zcApp)
    val response = NetworkUtil.postURLUsingPostMethod(urlPair, "Button on click API", ZOHOCreatorFormUtil.getFormValuesAsJSON(form).toString())
    val json = JSONParserNew.parseSuccess(response)
    val alerts = parseAndCallFormEvents(json.optJSONArray("actions")?.toString(), form, false, false, false, false)
    return ZCActionResult().apply { successMessage = alerts.joinToString("\n").ifEmpty { json.optString("message") } }
}

/** A stored bulk-submission entry opened for editing: the form, filled from the stored record. */
suspend fun bulkSubmitRecordEditTask(viewModel: FormViewModel): Boolean = viewModel.loadOfflineEditForm()

/** A subform row was added by a field's input: the row's add scripts, then that field's on-input call. */
suspend fun subFormOnAddRowAndOnUserInputTask(viewModel: FormViewModel): Boolean {
    val subFormField = viewModel.baseSubFormField ?: return true
    subFormField.baseForm!!.onAddRowForSubForm(subFormField)
    val field = viewModel.changedInputField
    if (field != null && field.isHasOnUserInput) {
        field.onUserInput(field.baseForm, true, null)
    }
    return true
}
