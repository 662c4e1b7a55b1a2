/*
 * Replays the stored on-load input-scan events by passing their JSON text to
 * parseAndCallFormEvents for loadedForm.
 */
package com.zoho.creator.ui.form.model

import com.zoho.creator.framework.utils.parseAndCallFormEvents

suspend fun FormViewModel.loadInputScanTask():Boolean{
    val jsonArrayOnLoadInputScan = jsonArrayOnLoadInputScan.toString()
    parseAndCallFormEvents(jsonArrayOnLoadInputScan, loadedForm, false, false, false, true)
    return true
}
