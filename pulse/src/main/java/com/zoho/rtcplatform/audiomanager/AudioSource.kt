/*
 * Defines the closed set of audio routes, and each variant also records whether a Bluetooth link
 * was up.
 */
package com.zoho.rtcplatform.audiomanager

sealed class AudioSource(val name: String, val isBluetoothConnected: Boolean) {
    data class NONE(val bluetoothConnected: Boolean = false) : AudioSource("NONE", bluetoothConnected)
    data class SPEAKER(val bluetoothConnected: Boolean = false) : AudioSource("SPEAKER", bluetoothConnected)
    data class EARPIECE(val bluetoothConnected: Boolean = false) : AudioSource("EARPIECE", bluetoothConnected)
    /**
     * Unlike the other variants, name here holds the device name rather than the route label.
     */
    data class BLUETOOTH(
        val bluetoothDeviceName : String = "Bluetooth Device",
        val isConnected : Boolean = false
    ) : AudioSource(bluetoothDeviceName , isConnected)
}
