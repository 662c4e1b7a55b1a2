package com.zoho.creator.ui.form.logs

/** One line of a form's log: where it happened and what. */
class LogMessage(val occurredPlace: String, val message: String) {
    val time = System.currentTimeMillis()
}
