/*
 * Keeps mirrorVideo in step with the front-camera flow, treating null as false and writing only
 * when the value changes.
 */
package com.zoho.rtcp_ui.ui.viewmodel

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ActiveSpeakerViewModel.collectMirrorVideo() {
    isFrontCamUseCase().onSuccess {
        it.collectLatest {
            if (mirrorVideo.value != (it == true)) mirrorVideo.value = it == true
        }
    }
}
