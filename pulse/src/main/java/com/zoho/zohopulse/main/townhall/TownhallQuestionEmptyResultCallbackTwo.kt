/*
 * Ignores every activity result it receives, so any launcher registered with it does nothing on
 * return.
 */
package com.zoho.zohopulse.main.townhall

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

internal object TownhallQuestionEmptyResultCallbackTwo : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) = Unit
}
