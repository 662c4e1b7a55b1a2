/*
 * Holds a user's configuration and derives server time and action permissions from it. The
 * internal setters store a clock offset, global settings and UI preferences mapped from remote
 * responses. Each permission check passes the current userACLValue to UserACL, so changing that
 * var changes the results at once. Fields declared in the body are not part of equality.
 */
package com.zoho.rtcplatform.meetingsclient.domain.entities

import com.zoho.rtcplatform.meetingsclient.data.remote.entities.GlobalSettingsResponse
import com.zoho.rtcplatform.meetingsclient.data.remote.entities.UIPreferenceResponse
import com.zoho.rtcplatform.meetingsclient.data.remote.mappers.toDomainEntity
import io.ktor.util.date.getTimeMillis

data class RTCPMeetingsConfigurations(
    val userId: String?,
    val username: String?,
    var userACLName: String?,
    var userACLValue: Int?,
    var userSkipWaitingRoom: Boolean,
    private val recordingEnabled: Boolean,
) {
    /**
     * Server clock minus local clock in milliseconds. It stays null until a server time arrives.
     */
    private var serverTimeDiff: Long? = null
    val serverTimeInMillis: Long
        get() = getTimeMillis().let { serverTimeDiff?.plus(it) ?: it }

    private var globalSettings: GlobalSettings? = null
    var uiPreference: UIPreference? = null
        private set

    fun isStartActionAllowed() = UserACL.isStartActionAllowed(userACLValue)
    fun isEndActionAllowed() = UserACL.isEndActionAllowed(userACLValue)
    fun isMuteUnMuteAllActionAllowed() = UserACL.isMuteUnMuteAllActionAllowed(userACLValue)
    fun isApproveRejectJoinRequestActionAllowed() = UserACL.isApproveRejectJoinRequestActionAllowed(userACLValue)
    fun isSwitchMemberModeActionAllowed() = UserACL.isSwitchMemberModeActionAllowed(userACLValue)
    fun isSpotlightActionAllowed() = UserACL.isSpotlightActionAllowed(userACLValue)

    internal fun setServerDiffTime(serverTimeInMillis: Long?) {
        if (serverTimeInMillis != null) {
            // A null argument keeps the earlier offset instead of clearing it.
            this.serverTimeDiff = serverTimeInMillis - getTimeMillis()
        }
    }

    /**
     * A null response sets the settings to null, unlike setServerDiffTime, which keeps its old
     * value.
     */
    internal fun setGlobalSettings(globalSettingsResponse: GlobalSettingsResponse?) {
        globalSettings = globalSettingsResponse?.toDomainEntity()
    }

    internal fun setUIPreferences(uiPreferenceResponse: UIPreferenceResponse?) {
        uiPreference = uiPreferenceResponse?.toDomainEntity()
    }
}
