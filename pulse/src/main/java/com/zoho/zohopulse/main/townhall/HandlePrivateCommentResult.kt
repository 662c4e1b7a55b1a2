/*
 * Passes the private comment count from a returned intent to the view model, using 0 when absent.
 */
package com.zoho.zohopulse.main.townhall

import android.content.Intent

internal suspend fun TownhallQuestionActivity.handlePrivateCommentResult(intent: Intent) {
    val count = intent.getIntExtra("privateCommentCount", 0)
    streamViewModel.updatePrivateCommentCount(count)
}
