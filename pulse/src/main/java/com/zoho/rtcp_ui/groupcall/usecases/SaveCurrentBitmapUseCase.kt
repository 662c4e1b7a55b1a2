/*
 * Hands a user id and bitmap to the repository to save, adding no logic of its own, and returns
 * its result.
 */
package com.zoho.rtcp_ui.groupcall.usecases

import android.graphics.Bitmap
import com.zoho.rtcp_ui.groupcall.repository.BaseMeetingRepository

internal class SaveCurrentBitmapUseCase(private val meetingRepository: BaseMeetingRepository) {
    operator fun invoke(userId: String, bitmap: Bitmap) = meetingRepository.saveCurrentBitmap(userId, bitmap)
}
