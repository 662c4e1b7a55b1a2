/*
 * Moderator actions on one reported item, keyed by its id.
 */
package com.zoho.zohopulse.main.reportAction

interface OnReportActionClickCallBack {
    fun onAcceptClicked(id: String)
    fun onDeleteClicked(id: String)
}
