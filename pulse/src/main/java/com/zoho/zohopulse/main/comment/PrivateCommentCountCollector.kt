/*
 * Pushes each emitted private comment count into both the activity and its data binding.
 */
package com.zoho.zohopulse.main.comment

import kotlinx.coroutines.flow.FlowCollector

/**
 * Called whenever the private comment count changes
 */
class PrivateCommentCountCollector(
    private val activity: ArticlesCommentListActivity
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        activity.setPrivateCommentCount(value)
        activity.databinding.privateCommentCount = value
    }
}
