/*
 * Drives audio routing through RTCPAudioManagerCore: it installs Bluetooth and headset callbacks,
 * starts the core's audio manager and focus, then picks a first route. Each method wraps its work
 * in runCatching, so thrown errors return as error results, and release tears the session down.
 */
package com.zoho.rtcplatform.audiomanager

import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientException
import com.zoho.rtcplatform.meetingsclient.domain.toRTCPMeetingsClientResult
import kotlinx.coroutines.flow.Flow

internal class RTCPAudioManagerImpl : RTCPAudioManager() {

    override fun initAudioSession(isHeadsetConnected: Boolean): RTCPMeetingsClientResult<Unit> = runCatching<Unit> {
        RTCPAudioManagerCore.apply {

            // Acts only on a real change: a new link routes to Bluetooth, and a dropped link while
            // on Bluetooth falls back to the previous route; otherwise the current route is
            // applied again.
            onBluetoothStateChanged = { isBluetoothConnected, hasChanged ->
                if (hasChanged) {
                    if (isBluetoothConnected){
                        updateAudioSource(AudioSource.BLUETOOTH())
                    }
                    else{
                        if (getAudioManager()?.currentAudioSource?.value is AudioSource.BLUETOOTH){
                            getAudioManager()?.prevAudioSource?.let {
                                updateAudioSource(it)
                            }
                        }
                        else if (getAudioManager()?.currentAudioSource?.value !is AudioSource.BLUETOOTH){
                            getAudioManager()?.currentAudioSource?.value?.let {
                                updateAudioSource(it)
                            }
                        }
                    }
                }
            }

            // Plugging in selects the earpiece; unplugging moves to Bluetooth only while a link is
            // still reported, and otherwise the route is left unchanged.
            onHeadsetStateChanged = { isHeadsetPlugged ->
                if (isHeadsetPlugged){
                    updateAudioSource(AudioSource.EARPIECE())
                }
                else{
                    if (getAudioManager()?.isBluetoothConnected == true){
                        updateAudioSource(AudioSource.BLUETOOTH())
                    }
                }
            }

            initAudioManager().let { result ->
                if (result.isSuccess){
                    result.data.let {
                        requestAudioFocus()

                        // A route is picked only when none is set: a wired headset at start gives
                        // EARPIECE and no headset gives SPEAKER, while an existing route is kept.
                        if (getAudioManager()?.currentAudioSource?.value is AudioSource.NONE){
                            if (isHeadsetConnected){
                                updateAudioSource(AudioSource.EARPIECE())
                            }
                            else{
                                updateAudioSource(AudioSource.SPEAKER())
                            }
                        }
                    }
                }
                else{
                    // A failed init is rethrown so that runCatching turns it into this method's
                    // error result.
                    throw (result.error as RTCPMeetingsClientResult.Error).toRTCPMeetingsClientException()
                }
            }
        }
    }.toRTCPMeetingsClientResult()


    override fun getAudioSource(): RTCPMeetingsClientResult<Flow<AudioSource>> = runCatching {
        // A missing audio manager throws here, and runCatching reports that as an error rather
        // than as an empty flow.
        RTCPAudioManagerCore.getAudioManager()!!.currentAudioSource
    }.toRTCPMeetingsClientResult()

    override fun updateAudioSource(audioSource: AudioSource): RTCPMeetingsClientResult<Unit> = runCatching<Unit> {
        // With no audio manager, the safe call skips the switch and the method still reports
        // success.
        RTCPAudioManagerCore.getAudioManager()?.switchAudioSource(audioSource)
    }.toRTCPMeetingsClientResult()

    override fun release(): RTCPMeetingsClientResult<Unit> = runCatching {
        RTCPAudioManagerCore.apply {
            releaseAudioFocus()
        }
        RTCPAudioManagerCore.getAudioManager()?.resetAudio()

        dispose()
    }.toRTCPMeetingsClientResult()

}
