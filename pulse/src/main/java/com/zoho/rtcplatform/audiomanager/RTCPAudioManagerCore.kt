/*
 * Routes call audio on Android between earpiece, speaker, Bluetooth headset and no route, and
 * publishes the active route through a StateFlow. The companion holds one shared instance plus the
 * system services (audio, sensor, power, Bluetooth) and audio focus state. initAudioManager must
 * run first: it creates the instance, registers the headset receiver and prepares the proximity
 * wake lock. switchAudioSource then drives speaker and SCO state and turns the proximity sensor on
 * or off, while broadcast and profile callbacks update headset and Bluetooth state and notify
 * listeners. resetAudio undoes the routing and clears the instance so the next initAudioManager
 * starts fresh.
 */
package com.zoho.rtcplatform.audiomanager

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.PowerManager
import androidx.core.content.ContextCompat
import com.zoho.rtcplatform.meetingsclient.AppEnvironmentManager
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Per-call routing state (headset flags, Bluetooth name, current and previous source) lives on the
 * instance, while services and handles live in the companion and outlast a reset.
 */
class RTCPAudioManagerCore
{
    companion object
    {
        // Stays null until initAudioManager runs and is cleared by resetAudio, so getAudioManager
        // returns null outside that window.
        private var rtcpAudioManager: RTCPAudioManagerCore? = null
        // Set only when a request is granted on API 26 and above, and cleared by
        // releaseAudioFocus; while true, requestAudioFocus returns true without asking again.
        private var hasFocus = false
        // Built once and reused until released, so the usage chosen by the first request stays in
        // effect even if a later call passes a different mediaUsage.
        private var audioFocusRequest: AudioFocusRequest? = null

        private var audioManager: AudioManager? = null
        private var bluetoothAdapter: BluetoothAdapter? = null
        // Also serves as the registered flag: onReceive ignores broadcasts and
        // unRegisterWiredBluetoothReceiver returns early while this is null.
        private var rtcpBWHReceiver: BluetoothWiredHeadsetReceiver? = null
        // Filled asynchronously by BluetoothServiceListener once the headset profile proxy binds;
        // until then, connection-state lookups fall back to false.
        private var bluetoothHeadset: BluetoothHeadset? = null
        private var bluetoothDevice: BluetoothDevice? = null

        private var rtcpPowerManager: PowerManager? = null
        private var rtcpSensorManager: SensorManager? = null
        private var rtcpSensor: Sensor? = null
        private var rtcpSEListener: SensorEventListener? = null
        private var rtcpWakeLock: PowerManager.WakeLock? = null

        // The arguments are (connected, autoSwitch); on disconnect they are always (false, true).
        var onBluetoothStateChanged: (Boolean, Boolean) -> Unit = { _, _ -> }
        var onHeadsetStateChanged: (Boolean) -> Unit = {}
        var onAudioFocusChanged: (Int) -> Unit = {}
            private set

        fun getAudioManager(): RTCPAudioManagerCore? = rtcpAudioManager

        // Only the first call after start or after resetAudio builds anything; later calls succeed
        // without doing anything. Any thrown exception is caught by runCatching and converted into
        // the result.
        fun initAudioManager(): RTCPMeetingsClientResult<Unit> {
            return runCatching {
                if (rtcpAudioManager == null)
                {
                    rtcpAudioManager = RTCPAudioManagerCore()

                    audioManager = AppEnvironmentManager.getApplicationContext()
                        .getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // On a device without Bluetooth this is null, and the receiver then listens
                    // only for wired headset plugs.
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                    // Runs after bluetoothAdapter is set, because building the receiver's filter
                    // asks the adapter for the headset profile proxy.
                    rtcpAudioManager?.registerWiredHeadsetBluetoothReceiver()

                    rtcpSensorManager = AppEnvironmentManager.getApplicationContext()
                        .getSystemService(Context.SENSOR_SERVICE) as SensorManager
                    rtcpSensor = rtcpSensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)

                    rtcpPowerManager = AppEnvironmentManager.getApplicationContext()
                        .getSystemService(Context.POWER_SERVICE) as PowerManager
                    rtcpWakeLock = rtcpPowerManager?.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK
                        , ":RTCP_AUDIO_MANAGER")
                }
            }.toRTCPMeetingsClientResult()
        }

        // Below API 26 nothing is abandoned and the focus fields stay as they are.
        fun releaseAudioFocus(): RTCPMeetingsClientResult<Unit> {
            return runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    audioFocusRequest?.let{
                        audioManager?.abandonAudioFocusRequest(audioFocusRequest!!)
                    }
                    audioFocusRequest = null
                    hasFocus = false
                }
            }.toRTCPMeetingsClientResult()
        }

        // Returns true at once if focus is already held, and below API 26 returns true without
        // requesting. Otherwise a granted request sets hasFocus, so a second call returns true
        // directly; any other result returns false and leaves hasFocus unchanged.
        fun requestAudioFocus(mediaUsage: Boolean = false): RTCPMeetingsClientResult<Boolean>
        {
            return runCatching {
                if (hasFocus) return@runCatching true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    audioManager = AppEnvironmentManager.getApplicationContext()
                        .getSystemService(Context.AUDIO_SERVICE) as AudioManager

                    val audioAttributesBuilder = AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)

                    if(mediaUsage)
                        audioAttributesBuilder.setUsage(AudioAttributes.USAGE_MEDIA)
                    else audioAttributesBuilder.setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)

                    val audioAttributes = audioAttributesBuilder.build()

                    if (null == audioFocusRequest)
                    {
                        // Exclusive transient focus; each focus change the system reports is
                        // passed unchanged to onAudioFocusChanged.
                        audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
                            .setAudioAttributes(audioAttributes)
                            .setOnAudioFocusChangeListener { focusChange -> onAudioFocusChanged(focusChange) }
                            .build()
                    }
                    val result = audioManager?.requestAudioFocus(audioFocusRequest!!)
                    if(AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result)
                    {
                        hasFocus = true
                    } else return@runCatching false
                }

                true
            }.toRTCPMeetingsClientResult()
        }

        // Each call builds a new listener and registers it. Readings are acted on only in portrait
        // orientation: a value of 0 (object near) acquires the proximity wake lock, which turns
        // the screen off, and any other value releases it.
        private fun registerProximitySensor()
        {
            rtcpSEListener = object : SensorEventListener
            {
                override fun onSensorChanged(evt: SensorEvent?) {
                    if (evt == null || evt.sensor == null) return

                    if (evt.sensor.type == Sensor.TYPE_PROXIMITY
                        && Configuration.ORIENTATION_PORTRAIT == AppEnvironmentManager.getApplicationContext()
                            .resources.configuration.orientation) {
                        if (evt.values[0] == 0.0f)
                        {
                            if (!rtcpWakeLock!!.isHeld) {
                                // Timeout of 10 × 60 × 1000 = 600000 ms, so the lock ends after
                                // ten minutes even if no further reading arrives.
                                rtcpWakeLock!!.acquire(10 * 60 * 1000L)
                            }
                        }
                        else
                        {
                            if (rtcpWakeLock!!.isHeld)
                                rtcpWakeLock!!.release()
                        }
                    }
                }
                override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
            }
            rtcpSensorManager?.registerListener(rtcpSEListener, rtcpSensor, SensorManager.SENSOR_DELAY_NORMAL)
        }

        // Releasing a held lock turns the screen back on when the route leaves the earpiece or a
        // wired headset is plugged in.
        private fun unRegisterProximitySensor()
        {
            rtcpSensorManager?.unregisterListener(rtcpSEListener, rtcpSensor)
            rtcpWakeLock?.let{
                if (it.isHeld) it.release()
            }
        }
    }

    // Kept current by ACTION_HEADSET_PLUG; while true, choosing the earpiece does not start the
    // proximity sensor.
    private var isWiredHeadsetPluggedIn = false
    // True until a connection is reported, then false, so only the first connection after a
    // disconnect, a service loss or a receiver teardown asks listeners to switch to Bluetooth.
    private var autoSwitchToBluetooth = true
    var isBluetoothConnected: Boolean = false
        private set

    private var bluetoothName = "Bluetooth Device"

    // Starts as NONE(false), since no Bluetooth connection is known when the instance is
    // constructed.
    private val _currentAudioSource = MutableStateFlow<AudioSource>(AudioSource.NONE(isBluetoothConnected))
    val currentAudioSource = _currentAudioSource.asStateFlow()

    // Updated only when switchAudioSource actually changes the route; a repeat request leaves it
    // as it was.
    var prevAudioSource: AudioSource = AudioSource.NONE(isBluetoothConnected)
        private set

    // A source that differs from the current value sets communication mode, reroutes the hardware
    // and records the old value in prevAudioSource. An equal source only emits a fresh instance
    // with the latest Bluetooth state and name. Example: current SPEAKER, request EARPIECE with no
    // wired headset: SCO off, speaker off, sensor on, prev = SPEAKER, current =
    // EARPIECE(isBluetoothConnected).
    fun switchAudioSource(audioSource: AudioSource): RTCPMeetingsClientResult<Unit> {
        RTCPMeetingsClient.instance().logger
        return runCatching<Unit> {
            var updatedSource: AudioSource = AudioSource.NONE(isBluetoothConnected)
            if (currentAudioSource.value != audioSource) {
                // Set before any routing call so that speaker and SCO changes apply in
                // communication mode.
                audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
                when (audioSource) {
                    is AudioSource.EARPIECE -> {
                        setBluetoothSco(false)
                        setSpeakerPhoneOn(false)
                        if(!isWiredHeadsetPluggedIn) registerProximitySensor()
                        updatedSource = AudioSource.EARPIECE(isBluetoothConnected)
                    }
                    is AudioSource.SPEAKER -> {
                        setBluetoothSco(false)
                        setSpeakerPhoneOn(true)
                        unRegisterProximitySensor()
                        updatedSource = AudioSource.SPEAKER(isBluetoothConnected)
                    }
                    is AudioSource.BLUETOOTH -> {
                        // Speaker is switched off before SCO starts so the two routes are never
                        // requested together.
                        setSpeakerPhoneOn(false)
                        setBluetoothSco(true)
                        unRegisterProximitySensor()
                        updatedSource = AudioSource.BLUETOOTH(bluetoothName,isBluetoothConnected)
                    }
                    is AudioSource.NONE -> {
                        setBluetoothSco(false)
                        setSpeakerPhoneOn(false)
                        unRegisterProximitySensor()
                        updatedSource = AudioSource.NONE(isBluetoothConnected)
                    }
                }
                prevAudioSource = _currentAudioSource.value
                // MutableStateFlow.tryEmit always succeeds, and collectors receive the new route.
                _currentAudioSource.tryEmit(updatedSource)
            }
            else{
                when (audioSource) {
                    is AudioSource.EARPIECE -> {
                        updatedSource = AudioSource.EARPIECE(isBluetoothConnected)
                    }
                    is AudioSource.SPEAKER -> {
                        updatedSource = AudioSource.SPEAKER(isBluetoothConnected)
                    }
                    is AudioSource.BLUETOOTH -> {
                        updatedSource = AudioSource.BLUETOOTH(bluetoothName,isBluetoothConnected)
                    }
                    is AudioSource.NONE -> {
                        updatedSource = AudioSource.NONE(isBluetoothConnected)
                    }
                }
                // StateFlow skips values equal to the current one, so collectors see this only if
                // the refreshed instance compares unequal.
                _currentAudioSource.tryEmit(updatedSource)
            }
        }.toRTCPMeetingsClientResult()
    }

    // Unregisters the receiver first so no broadcast reroutes audio during teardown, then stops
    // the sensor, restores normal mode and turns SCO and speaker off. Dropping the instance lets
    // initAudioManager rebuild everything. Audio focus is left to releaseAudioFocus.
    fun resetAudio(): RTCPMeetingsClientResult<Unit> {
        return runCatching {
            unRegisterWiredBluetoothReceiver()
            unRegisterProximitySensor()
            audioManager?.mode = AudioManager.MODE_NORMAL
            audioManager?.stopBluetoothSco()
            audioManager?.isBluetoothScoOn = false
            audioManager?.isSpeakerphoneOn = false
            audioManager = null
            rtcpAudioManager = null
        }.toRTCPMeetingsClientResult()
    }

    // connected takes priority over disconnected, and when neither is set nothing changes.
    // Example: the first connect with autoSwitch true reports (true, true) and clears the flag, so
    // the next connect reports (true, false).
    @SuppressLint("MissingPermission")
    private fun updateBluetooth(connected: Boolean, disconnected: Boolean, bluetoothDevice: BluetoothDevice?) {
        if (connected) {
            isBluetoothConnected = true
            RTCPAudioManagerCore.bluetoothDevice = bluetoothDevice
            bluetoothName = RTCPAudioManagerCore.bluetoothDevice?.name ?: "Bluetooth Device"
            onBluetoothStateChanged(true, autoSwitchToBluetooth)
            if (autoSwitchToBluetooth) autoSwitchToBluetooth = false
        } else if (disconnected) {
            isBluetoothConnected = false
            autoSwitchToBluetooth = true
            // On disconnect the name comes from the event's device before the stored device is
            // cleared.
            bluetoothName = bluetoothDevice?.name ?: "Bluetooth Device"
            onBluetoothStateChanged(false, true)
            RTCPAudioManagerCore.bluetoothDevice = null
        }
    }

    private fun setSpeakerPhoneOn(on: Boolean) {
        RTCPMeetingsClient.instance().logger
        audioManager?.isSpeakerphoneOn = on
    }

    private fun setBluetoothSco(on: Boolean) {
        RTCPMeetingsClient.instance().logger
        if (on) {
            audioManager?.startBluetoothSco()
            audioManager?.isBluetoothScoOn = true
        } else {
            audioManager?.stopBluetoothSco()
            audioManager?.isBluetoothScoOn = false
        }
    }

    // getProfileProxy returns true only when binding has started, and the proxy then arrives later
    // in BluetoothServiceListener. The Bluetooth actions are added only in that case, so otherwise
    // only wired plug events are received.
    private fun registerWiredHeadsetBluetoothReceiver() {
        rtcpBWHReceiver = BluetoothWiredHeadsetReceiver()
        AppEnvironmentManager.getApplicationContext().registerReceiver(rtcpBWHReceiver,IntentFilter().apply {
            addAction(Intent.ACTION_HEADSET_PLUG)
            if(bluetoothAdapter?.getProfileProxy(AppEnvironmentManager.getApplicationContext(), BluetoothServiceListener(), BluetoothProfile.HEADSET) == true) {
                addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
                addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
            }
        })
    }

    // The auto-switch flag is reset before the null check, so it is reset even when no receiver is
    // registered.
    private fun unRegisterWiredBluetoothReceiver() {
        autoSwitchToBluetooth = true
        if (rtcpBWHReceiver == null) return
        AppEnvironmentManager.getApplicationContext().unregisterReceiver(rtcpBWHReceiver)
        rtcpBWHReceiver = null
        bluetoothHeadset?.let {
            bluetoothAdapter?.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset)
            bluetoothHeadset = null
        }
    }

    // Handles three broadcasts: SCO audio state, headset profile connection state and wired
    // headset plug.
    private inner class BluetoothWiredHeadsetReceiver : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context?, intent: Intent?) {
            if(rtcpBWHReceiver != null){
                when (intent?.action) {
                    BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED -> {
                        // Synchronize connection states before indicating a change in audio devices state
                        val state = intent.getIntExtra(
                            BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED
                        )
                        val preState = intent.getIntExtra(
                            BluetoothHeadset.EXTRA_PREVIOUS_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED
                        )
                        // The intermediate connecting state is skipped, and the receiver waits for
                        // the final audio state.
                        if(state == BluetoothHeadset.STATE_AUDIO_CONNECTING) return
                        val bluetoothDevice = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                        // A CONNECTING to CONNECTED audio transition counts as connected.
                        // Otherwise the profile proxy is asked for the device, and a null proxy
                        // gives false.
                        val connected: Boolean =
                            if (preState == BluetoothHeadset.STATE_AUDIO_CONNECTING && state == BluetoothHeadset.STATE_AUDIO_CONNECTED) true
                            else bluetoothHeadset?.getConnectionState(bluetoothDevice) == BluetoothHeadset.STATE_CONNECTED
                        // Only a CONNECTED to DISCONNECTED audio transition counts as a
                        // disconnect.
                        val disconnected =
                            preState == BluetoothHeadset.STATE_AUDIO_CONNECTED && state ==
                                BluetoothHeadset.STATE_AUDIO_DISCONNECTED
                        // From API 31 on, reading device names needs BLUETOOTH_CONNECT, and
                        // without it the event is dropped and no state changes.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                            if (ContextCompat.checkSelfPermission(
                                    context!!, Manifest.permission.BLUETOOTH_CONNECT
                                ) != PackageManager.PERMISSION_GRANTED) return
                        }
                        updateBluetooth(connected, disconnected, bluetoothDevice)
                    }
                    BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> {
                        val state = intent.getIntExtra(
                            BluetoothProfile.EXTRA_STATE,
                            BluetoothHeadset.STATE_DISCONNECTED
                        )
                        val preState = intent.getIntExtra(
                            BluetoothProfile.EXTRA_PREVIOUS_STATE,
                            BluetoothHeadset.STATE_DISCONNECTED
                        )
                        // Transitional states are ignored
                        if (state == BluetoothHeadset.STATE_CONNECTING || state == BluetoothHeadset.STATE_DISCONNECTING) return
                        val bluetoothDevice = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                        // Same rule as for audio state, applied to the profile connection.
                        val connected: Boolean =
                            if (preState == BluetoothHeadset.STATE_CONNECTING && state == BluetoothHeadset.STATE_CONNECTED) true
                            else bluetoothHeadset?.getConnectionState(bluetoothDevice) == BluetoothHeadset.STATE_CONNECTED
                        // A disconnect counts whether the link was fully connected or already
                        // disconnecting just before.
                        val disconnected = (preState == BluetoothHeadset.STATE_CONNECTED || preState == BluetoothHeadset.STATE_DISCONNECTING) &&
                                state == BluetoothHeadset.STATE_DISCONNECTED
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                            if (ContextCompat.checkSelfPermission(
                                    context!!, Manifest.permission.BLUETOOTH_CONNECT
                                ) != PackageManager.PERMISSION_GRANTED) return
                        }
                        updateBluetooth(connected, disconnected, bluetoothDevice)
                    }
                    Intent.ACTION_HEADSET_PLUG -> {
                        // The plug state extra is 1 when a headset is plugged in; a missing extra
                        // defaults to 0 and is treated as unplugged.
                        if (intent.getIntExtra("state", 0) == 1) {
                            isWiredHeadsetPluggedIn = true
                            onHeadsetStateChanged(true)
                            // Audio goes to the headset, so the screen no longer needs to react to
                            // proximity.
                            unRegisterProximitySensor()
                        } else {
                            isWiredHeadsetPluggedIn = false
                            onHeadsetStateChanged(false)
                            // The sensor comes back only when the earpiece is the active route.
                            if (currentAudioSource.value is AudioSource.EARPIECE)
                                registerProximitySensor()
                        }
                    }
                }
            }
        }
    }

    // Receives the headset profile proxy requested in registerWiredHeadsetBluetoothReceiver and
    // reports a headset that is already connected when binding finishes.
    private inner class BluetoothServiceListener : BluetoothProfile.ServiceListener {
        @SuppressLint("MissingPermission")
        override fun onServiceConnected(profileType: Int, proxy: BluetoothProfile) {
            if (profileType == BluetoothProfile.HEADSET) {
                bluetoothHeadset = proxy as BluetoothHeadset
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(
                        AppEnvironmentManager.getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED
                ) return
                // The first connected device is taken as the active one, and an empty list leaves
                // the state unchanged.
                bluetoothHeadset?.connectedDevices?.let {
                    if (it.isNotEmpty()) {
                        isBluetoothConnected = true
                        bluetoothDevice = it[0]
                        bluetoothName = bluetoothDevice?.name ?: "Bluetooth Device"
                        onBluetoothStateChanged(isBluetoothConnected, autoSwitchToBluetooth)
                        if (autoSwitchToBluetooth) autoSwitchToBluetooth = false
                    }
                }
            }
        }

        /**
         * Losing the profile service is treated as a disconnect: the state is cleared, the flag is
         * re-armed and listeners get (false, true).
         */
        override fun onServiceDisconnected(profileType: Int) {
            if (profileType == BluetoothProfile.HEADSET) {
                isBluetoothConnected = false
                autoSwitchToBluetooth = true
                bluetoothHeadset = null
                bluetoothDevice = null
                bluetoothName = ""
                onBluetoothStateChanged(false, true)
            }
        }
    }
}
