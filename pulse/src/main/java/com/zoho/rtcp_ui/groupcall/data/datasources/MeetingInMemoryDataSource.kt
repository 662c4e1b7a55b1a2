/*
 * Holds meeting UI state in memory. Each update method writes a private MutableStateFlow, and
 * observers read the matching read-only StateFlow, so collectors get the latest value and every
 * later change. No call order is required, since each flow starts from a default of false, null or
 * empty. navController and viewType are plain mutable fields that send no change notifications.
 */
package com.zoho.rtcp_ui.groupcall.data.datasources

import android.graphics.Bitmap
import androidx.navigation.NavController
import com.zoho.rtcp_ui.groupcall.actions.user.RTCPMemberAction
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class MeetingInMemoryDataSource {
    var navController: NavController? = null
    var viewType: String = "CREATE"

    private val _currentBitmap = MutableStateFlow<MutableMap<String, Bitmap>>(mutableMapOf())
    val currentBitmap: StateFlow<Map<String, Bitmap>> = _currentBitmap.asStateFlow()

    private val _startWithGrid = MutableStateFlow(false)
    private val startWithGrid = _startWithGrid.asStateFlow()

    /**
     * Stays null until updateCameraFace first runs, so readers can tell "not yet known" apart from
     * a chosen camera.
     */
    private val _isFrontCam = MutableStateFlow<Boolean?>(null)
    val isFrontCam = _isFrontCam.asStateFlow()

    private val _unMuteRestricted = MutableStateFlow(false)
    val unMuteRestricted = _unMuteRestricted.asStateFlow()

    private val _memberActions = MutableStateFlow<List<RTCPMemberAction>>(emptyList())

    val memberActions = _memberActions.asStateFlow()

    private val _pauseState: MutableStateFlow<Boolean?> = MutableStateFlow(null)
    val pauseState = _pauseState.asStateFlow()

    private val _expiringAlert: MutableStateFlow<Boolean> = MutableStateFlow(false)

    val expiringAlert = _expiringAlert.asStateFlow()

    fun updateCameraFace(isFront: Boolean) {
        _isFrontCam.value = isFront
    }

    fun updateStartWithGrid(withGrid: Boolean) {
        _startWithGrid.value = withGrid
    }

    /**
     * Only ever sets true; nothing in this class sets the alert back to false.
     */
    fun markExpiringAlert() {
        _expiringAlert.value = true
    }

    fun addCurrentBitmap(userId: String, bitmap: Bitmap) {
        // Builds a new map instead of changing the current one, so StateFlow sees a different
        // value and emits it. A repeated userId replaces its earlier bitmap.
        _currentBitmap.update { (it + (userId to bitmap)).toMutableMap() }
    }

    fun updateUnMuteRestrictedState(restricted: Boolean) {
        _unMuteRestricted.value = restricted
    }

    fun updateMemberActions(actions: List<RTCPMemberAction>) {
        _memberActions.value = actions
    }

    fun updatePauseState(paused: Boolean?) {
        _pauseState.value = paused
    }
}
