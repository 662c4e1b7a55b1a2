package com.zoho.zohopulse.main.streamquestion

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

// The result of this launcher is ignored.
private object SetListenersCallbackThree : ActivityResultCallback<ActivityResult> {
    /**
     * Does nothing, whatever result code comes back.
     */
    override fun onActivityResult(result: ActivityResult) {
    }
}
