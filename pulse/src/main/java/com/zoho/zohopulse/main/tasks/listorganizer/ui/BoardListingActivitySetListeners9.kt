/*
 * A singleton ActivityResultCallback holding no state and taking no action on results.
 */
package com.zoho.zohopulse.main.tasks.listorganizer.ui

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

internal object BoardListingActivitySetListeners9 : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {}
}
