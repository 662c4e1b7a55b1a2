/*
 * Tracks whether any internet-capable Wi-Fi or cellular network is reachable and publishes the
 * combined answer as a Boolean StateFlow. Construction first checks the network-state permission,
 * then registers one ConnectivityManager callback per transport, and each callback updates its own
 * flag. The two flags are shared: when one transport is lost, the other transport's flag is
 * emitted, so the flow stays true while either network remains. The flow starts false until a
 * callback reports a network.
 */
package com.zoho.rtcplatform.meetingsclient.networkhandler

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import androidx.core.content.ContextCompat

import com.zoho.rtcplatform.meetingsclient.AppEnvironmentManager
import com.zoho.rtcplatform.meetingsclient.data.PermissionsUtil
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@SuppressLint("MissingPermission")
internal class RTCPMeetingsNetworkHandler {

    /**
     * Obtained from the application context. The non-null assertion throws if the system service
     * is unavailable.
     */
    private val connectivityManager =
        ContextCompat.getSystemService(AppEnvironmentManager.applicationContext, ConnectivityManager::class.java)!!
    /**
     * Per-transport flags written by the callbacks. Each onLost reads the other transport's flag
     * to decide what to emit.
     */
    private var wifiNetworkAvailable = false
    private var cellularNetworkAvailable = false

    private val _onNetworkAvailable = MutableStateFlow(false)
    val onNetworkAvailable: StateFlow<Boolean> = _onNetworkAvailable.asStateFlow()

    init {

        // Fails construction with an exception before any callback is registered if the permission
        // is missing.
        if (PermissionsUtil.needNetworkAccessPermission()) {
            throw RTCPMeetingsClientException("Missing permission ACCESS_NETWORK_STATE in manifest!")
        }

        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build(),
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    wifiNetworkAvailable = true
                    _onNetworkAvailable.tryEmit(true)
                    super.onAvailable(network)
                }

                // Example: if Wi-Fi is lost while cellular is up, this emits true; if cellular is
                // also down, it emits false.
                override fun onLost(network: Network) {
                    wifiNetworkAvailable = false
                    _onNetworkAvailable.tryEmit(cellularNetworkAvailable)
                    super.onLost(network)
                }
            }
        )

        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build(),
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    cellularNetworkAvailable = true
                    _onNetworkAvailable.tryEmit(true)
                    super.onAvailable(network)
                }

                override fun onLost(network: Network) {
                    cellularNetworkAvailable = false
                    _onNetworkAvailable.tryEmit(wifiNetworkAvailable)
                    super.onLost(network)
                }
            }
        )
    }
}
