package com.zoho.zohopulse.viewmodel

import com.zoho.zohopulse.main.model.ConnectSingleStreamModel

/** What can be done to a post from its menu. */
enum class StreamAction {
    SHARE, EDIT, DELETE, MOVE, ADD_TASK, FOLLOW, UNFOLLOW, BOOKMARK, REMOVE_BOOKMARK, TURN_ON_NOTIFICATIONS,
    TURN_OFF_NOTIFICATIONS, ENABLE_COMMENT, DISABLE_COMMENT, ENABLE_POLL, DISABLE_POLL, ENABLE_ANONYMOUS_COMMENT,
    DISABLE_ANONYMOUS_COMMENT, COPY_URL, COPY_POST, REPORT, READ_LATER, REMOVE_READ_LATER, MANDATORY_READ, POST_NOW,
    RESCHEDULE_POST, REMINDER_READ_LATER,
}

/** The outcome of loading a post: the post, or what went wrong (a throwable and a message id). */
sealed class StreamApiResult {
    data class Success(val data: ConnectSingleStreamModel) : StreamApiResult()
    data class Error(val throwable: Throwable?, val messageRes: Int) : StreamApiResult()
}

/** Whether the post screen is waiting for the server. */
sealed class StreamScreenUIState {
    object Idle : StreamScreenUIState()
    object Loading : StreamScreenUIState()
}
