/*
 * Builds workflow tasks from string lists, returning null when the list is empty; an info task
 * also receives the optional header message.
 */
package com.zoho.creator.framework.model.workflow

object TaskFactory {
    fun createInfoTask(infoValuesList: List<String>, headerMessage: String?): Task? {
        var task: InfoTask? = null
        if (!infoValuesList.isEmpty()) {
            task = InfoTask(infoValuesList)
            task.setHeaderMessage(headerMessage)
        }
        return task
    }

    fun createAlertTask(messageList: List<String>): Task? {
        return if (messageList.isEmpty()) null else AlertTask(messageList)
    }
}
