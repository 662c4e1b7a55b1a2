/*
 * Supplies the activity's own ViewModelStore on each call, as a function object.
 */
package com.zoho.zohopulse.main.streamquestion

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
	override fun invoke(): ViewModelStore = activity.viewModelStore
}
