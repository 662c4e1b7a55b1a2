/*
 * Sets the toolbar title by comparing the scroll offset with the y positions of the comments
 * container and the question comments list.
 */
package com.zoho.zohopulse.main.streamquestion

import androidx.core.view.isVisible
import com.zoho.zohopulse.client.R

// Updates the toolbar title based on the scroll position.
internal class ToolbarTitleUpdate(
    private val scrollY: Int, private val activity: StreamQuestionActivity
) {
    suspend operator fun invoke() {
        val binding = activity.streamQuestionDetailLayoutBinding
        // This check runs first, so scrollY 500 with container y 400 gives answers.
        if (scrollY.toFloat() >= binding.commentsContainer.y) {
            binding.toolBar.toolbarTitle.text = activity.getString(R.string.answers)
        } else if (binding.questionCommentsRecyclerview.isVisible &&
            scrollY.toFloat() >= binding.questionCommentsRecyclerview.y && scrollY.toFloat() < binding.commentsContainer.y
        ) {
            // Reached only when the list is visible and scrollY lies between the list's y and the
            // container's y, e.g. 300 between 200 and 600.
            binding.toolBar.toolbarTitle.text = activity.getString(R.string.comments)
        } else {
            binding.toolBar.toolbarTitle.text = activity.getString(R.string.question)
        }
    }
}
