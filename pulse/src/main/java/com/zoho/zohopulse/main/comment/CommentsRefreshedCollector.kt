/*
 * Collects refreshed comment lists and hands each one to the activity's populateData.
 */
package com.zoho.zohopulse.main.comment

import com.zoho.zohopulse.main.model.CommentsModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Repopulates the activity with a refreshed comment list.
 */
class CommentsRefreshedCollector(
    private val activity: ArticlesCommentListActivity
) : FlowCollector<ArrayList<CommentsModel>> {

    override suspend fun emit(list: ArrayList<CommentsModel>) {
        // Passes true here, where CommentsLoadedCollector passes false.
        activity.populateData(true, list)
    }
}
