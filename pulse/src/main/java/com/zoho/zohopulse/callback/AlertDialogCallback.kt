/*
 * Two callbacks, one for a dialog's positive choice and one for its negative.
 */
package com.zoho.zohopulse.callback

interface AlertDialogCallback {
    fun positiveCallback()
    fun negativeCallback()
}
