/*
 * Compose disposal result that removes a lifecycle observer from whichever owner the State holds
 * when the effect leaves composition.
 */
package com.zoho.rtcp_ui.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ConsentLifecycleDisposable(
    private val lifecycleOwner: State<LifecycleOwner?>,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        (lifecycleOwner.value as LifecycleOwner).lifecycle.removeObserver(observer)
    }
}
