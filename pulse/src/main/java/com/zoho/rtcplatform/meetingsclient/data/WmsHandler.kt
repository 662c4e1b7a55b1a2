/*
 * Supplies the WMS layer with connection settings read live from the repository's in-memory data
 * source. Message handling and session re-registration are launched on the repository's scope with
 * its IO dispatcher, so onMessage and updatePollingConnection return without waiting.
 */
package com.zoho.rtcplatform.meetingsclient.data

import com.zoho.rtcplatform.meetingsclient.data.wms.entities.WMSCredentials
import com.zoho.rtcplatform.meetingsclient.data.wms.wmshandler.RTCPWMSHandlerProtocol
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientException
import com.zoho.rtcplatform.platform
import kotlinx.coroutines.launch

/**
 * Handles WMS events by bridging them into the
 * repository's coroutine scope for processing.
 */
internal class WmsHandler(private val repository: RTCPMeetingsRepository) :
    RTCPWMSHandlerProtocol {
    /**
     * Each message gets its own coroutine, so concurrent messages may be processed out of arrival
     * order.
     */
    override fun onMessage(opr: String, msg: String) {
        repository.coroutineScope.launch(repository.ioDispatcher) {
            handleWmsMessage(repository, opr, msg)
        }
    }
    override val baseUrl: String
        get() = repository.inMemoryDataSource.baseUrl

    /**
     * Rebuilt on every read, so a refreshed token or username is used.
     */
    override val credentials: WMSCredentials
        get() {
            val clientAccessToken = repository.inMemoryDataSource.clientAccessToken
            val deviceType = platform.osCode
            val appVersion = "13"
            // No configurations yields an empty account ID.
            val accountId = repository.inMemoryDataSource.configurations?.username ?: ""

            return WMSCredentials(clientAccessToken, appVersion, deviceType, accountId)
        }

    /**
     * A missing domain throws instead of falling back to a default.
     */
    override val wmsDomain: String
        get() = repository.inMemoryDataSource.wmsDomain ?: throw RTCPMeetingsClientException("WMS domain is missing!")

    override val wmsSubDomain: String
        get() = repository.inMemoryDataSource.wmsSubDomain ?: throw RTCPMeetingsClientException("WMS sub domain is missing!")
    override fun updatePollingConnection(isConnected: Boolean) {
        // Re-register the WMS session once the polling connection is lost
        if (!isConnected) {
            repository.coroutineScope.launch(repository.ioDispatcher) {
                repository.wmsPollingClient?.registerWMSSession()
            }
        }
    }


}
