/*
 * Passes a user id to the repository and returns its current bitmap unchanged.
 */
package com.zoho.rtcp_ui.groupcall.usecases

import com.zoho.rtcp_ui.groupcall.repository.BaseMeetingRepository

internal class GetCurrentBitmapUseCase(private val meetingRepository: BaseMeetingRepository) {
    operator fun invoke(userId: String) = meetingRepository.getCurrentBitmap(userId)
}
