/*
 * Passes the given NavController to the repository and returns the repository's result as it is.
 */
package com.zoho.rtcp_ui.groupcall.usecases

import androidx.navigation.NavController
import com.zoho.rtcp_ui.groupcall.repository.BaseMeetingRepository

internal class UpdateNavControllerUseCase(private val meetingRepository: BaseMeetingRepository) {
    operator fun invoke(navController: NavController) = meetingRepository.updateNavController(navController)
}
