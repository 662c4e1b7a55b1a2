package com.zoho.zohopulse.main.controller

import com.zoho.zohopulse.main.model.tasks.TaskAssignedModel

/** Receives a parsed task list, or why it could not be parsed. */
interface TaskListViewController {
    fun onJsonParsingFailed(reason: String)
    fun onJsonParsedSuccess(model: TaskAssignedModel)
}
