/*
 * Handles a launched activity's result by doing nothing with it.
 */
package com.zoho.zohopulse.main.groups

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

object GroupDetailTabSocialResultCallback : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {

    }
}
