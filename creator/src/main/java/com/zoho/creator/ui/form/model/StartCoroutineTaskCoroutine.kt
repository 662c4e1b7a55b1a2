/*
 * Applies geo coordinates for changedInputField, sets retainActionLoader after a button click, and
 * always returns true.
 */
package com.zoho.creator.ui.form.model

internal suspend fun FormViewModel.startCoroutineTaskCoroutine(): Boolean {
    setGeoCoordinates(changedInputField)
    if (isButtonClickDone){
        retainActionLoader = true
    }
    return true
}
