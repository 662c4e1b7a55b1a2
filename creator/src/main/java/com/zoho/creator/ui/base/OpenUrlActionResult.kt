package com.zoho.creator.ui.base

/** What became of an open URL. */
class OpenUrlActionResult(val status: Status) {
    enum class Status {
        /** Handed to its handler (a screen, an action, a download or the browser). */
        EXECUTED,
        /** There was no URL to open. */
        NOT_FOUND,
        /** The URL was meant for an iframe of the page that opened it. */
        URLS_EXECUTED_IN_IFRAME
    }
}
