/*
 * Stops the local screen-share upload, but only disposes the upstream connection after marking
 * screen-share status false succeeds.
 */
package com.zoho.rtcplatform.meetingsclient.data

internal fun RTCPMeetingsRepository.stopScreenShareUpStream() {
    mediaConnectionDataSource.updateScreenShareStatus(false).apply {
        if (isSuccess) {
            mediaConnectionDataSource.disposeScreenShareUpStreamConnection()
            // Stores the status read back from the media side rather than a literal false, so
            // in-memory state matches it.
            inMemoryDataSource.updateIsScreenSharingInProgress(mediaConnectionDataSource.getScreenShareStatus())
        }
    }
}
