package com.zoho.zohopulse.main.comment

import android.view.View
import com.zoho.zohopulse.main.model.CommentsModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Shows the loaded comments and hides the list when there are none.
 */
class CommentsLoadedCollector(
    private val activity: ArticlesCommentListActivity
) : FlowCollector<ArrayList<CommentsModel>> {

    override suspend fun emit(list: ArrayList<CommentsModel>) {
        // An empty list hides the comment list, but populateData still runs with it, passing false
        // where the refresh path passes true.
        activity.databinding.commentList.visibility =
            if (list.isEmpty()) View.GONE else View.VISIBLE
        activity.populateData(false, list)
    }
}
