/*
 * Passes the isFront flag unchanged to the repository's updateCameraFace and returns that call's
 * result.
 */
package com.zoho.rtcp_ui.groupcall.usecases

import com.zoho.rtcp_ui.groupcall.repository.BaseMeetingRepository

internal class UpdateCameraFaceUseCase(private val meetingRepository: BaseMeetingRepository) {
    operator fun invoke(isFront: Boolean) = meetingRepository.updateCameraFace(isFront)
}
