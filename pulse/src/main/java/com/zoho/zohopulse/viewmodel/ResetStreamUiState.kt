/*
 * Sets the stream screen UI state back to Idle through updateStreamUiState.
 */
package com.zoho.zohopulse.viewmodel

internal suspend fun StreamViewModel.resetStreamUiState()
{
    updateStreamUiState(StreamScreenUIState.Idle)
}
