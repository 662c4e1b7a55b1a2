package com.zoho.zohopulse.main.streamquestion

// Collects the anonymous comment flag from the view model.
internal class AnonymousCommentEnabledCoroutine(private val viewModel: StreamQuestionViewModel) {
    /**
     * Suspends until the flow completes.
     */
    suspend operator fun invoke() = viewModel.isAnonymousCommentEnabled.collect(
        AnonymousCommentCollector(viewModel)
    )
}
