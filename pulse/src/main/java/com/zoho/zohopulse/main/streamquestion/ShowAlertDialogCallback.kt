package com.zoho.zohopulse.main.streamquestion

import com.zoho.zohopulse.callback.AlertDialogCallback

/**
 * Adapts two optional lambdas to AlertDialogCallback, and a null lambda makes that button's
 * callback do nothing.
 */
class ShowAlertDialogCallback internal constructor(
	private val positive: (() -> Unit)?,
	private val negative: (() -> Unit)?,
) : AlertDialogCallback {
	override fun positiveCallback() {
		positive?.invoke()
	}

	override fun negativeCallback() {
		negative?.invoke()
	}
}
