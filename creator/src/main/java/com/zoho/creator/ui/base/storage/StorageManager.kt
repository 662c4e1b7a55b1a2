package com.zoho.creator.ui.base.storage

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.ui.base.ZCBaseActivity

/**
 * Receives the results of the storage pickers it starts, before a screen's own result handling.
 * It starts none of its own yet, so no result is its.
 */
object StorageManager {
    /** True when the result belonged to a storage request and was handled. */
    fun handleActionResult(activity: AppCompatActivity, requestCode: Int, resultCode: Int, data: Intent?,
                           savedInputState: ZCBaseActivity.SavedInputStateForResult?): Boolean {
        return false
    }
}
