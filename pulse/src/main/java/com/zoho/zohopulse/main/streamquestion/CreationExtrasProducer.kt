/*
 * Supplies CreationExtras for view model creation, using the given producer's result when present
 * and otherwise the activity's default extras.
 */
package com.zoho.zohopulse.main.streamquestion

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProducer(
	private val extrasProducer: (() -> CreationExtras)?,
	private val activity: ComponentActivity,
) : () -> CreationExtras {
	override fun invoke(): CreationExtras =
		extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
