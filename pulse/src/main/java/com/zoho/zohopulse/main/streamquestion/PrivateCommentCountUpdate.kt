package com.zoho.zohopulse.main.streamquestion

import android.content.Intent

// Passes the private comment count from an activity result to the view model.
internal class PrivateCommentCountUpdate(
    private val activity: StreamQuestionActivity, private val intent: Intent
) {
    suspend operator fun invoke() {
        // A missing extra reaches the view model as 0.
        activity.streamViewModel.updatePrivateCommentCount(intent.getIntExtra("privateCommentCount", 0))
    }
}
