/*
 * Decodes the server's client token reply with kotlinx.serialization, mapping its lowercase JSON
 * keys onto properties, and exposes the issued token through the ClientAccessTokenResponse base
 * type.
 */
package com.zoho.rtcplatform.meetingsclient.data.remote.entities

import com.zoho.rtcplatform.auth.data.ClientAccessTokenResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only recordingEnabled has a default, so an absent "recordingenabled" key decodes as false. The
 * private fields chatId, eventChatId, subDomain and wssUrl are still decoded but cannot be read
 * from outside this class.
 */
@Serializable
internal data class ClientTokenResponse(
    @SerialName("chatid")
    private val chatId: String?,
    @SerialName("confid")
    val confId: String?,
    @SerialName("eventchatid")
    private val eventChatId: String?,
    @SerialName("subdomain")
    private val subDomain: String?,
    val user: UserResponse?,
    @SerialName("wssurl")
    private val wssUrl: String?,
    @SerialName("wmsdomain")
    val wmsDomain: String?,
    @SerialName("wmssubdomain")
    val wmsSubDomain: String?,
    val time: Long?,
    @SerialName("userroles")
    val userRoles: UserRolesResponse?,
    @SerialName("recordingenabled")
    val recordingEnabled: Boolean = false,
    @SerialName("globalsettings")
    val globalSettings: GlobalSettingsResponse?,
    @SerialName("uipreference")
    val uiPreference: UIPreferenceResponse?,
    @SerialName("maxactivespeaker")
    val maxActiveSpeakerCount: Int?,
    @SerialName("clientaccesstoken")
    override val clientAccessToken: String?
) : ClientAccessTokenResponse()
