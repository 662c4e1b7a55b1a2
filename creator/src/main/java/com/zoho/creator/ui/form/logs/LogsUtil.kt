package com.zoho.creator.ui.form.logs

import java.io.File

/** Keeps a form's log lines, in memory and (when a file is given) appended to that file. */
class LogsUtil(private val logFile: File?) {
    val messages = ArrayList<LogMessage>()

    fun writeLogMessage(logMessage: LogMessage) {
        synchronized(messages) { messages.add(logMessage) }
        logFile?.let {
            try {
                it.appendText("${logMessage.time} ${logMessage.occurredPlace}: ${logMessage.message}\n")
            } catch (ignored: java.io.IOException) {
            }
        }
    }
}
