/*
 * Raises or lowers the music stream volume through one AudioManager that is fetched once and then
 * shared by later calls. getInstance caches the system service under a lock. adjustMusicVolume
 * chooses the direction and flags and applies them, logging any exception instead of throwing it.
 */
package com.zoho.zohopulse.ytpa.utils;

import android.content.Context;
import android.media.AudioManager;

import com.zoho.zohopulse.commonUtils.PrintStackTrack;

public class AudioUtil {


    private static final Object SINGLETONLOCK = new Object();


    private static AudioManager audioManager;

    /**
     * Returns the cached manager when it is set. A null context leaves it null, so a later call
     * with a context can still fill it.
     */
    private static AudioManager getInstance(Context context) {
        try {
            synchronized (SINGLETONLOCK) {
                if (audioManager != null) {
                    return audioManager;
                }

                if (context != null) {
                    audioManager = (AudioManager) context
                            .getSystemService(Context.AUDIO_SERVICE);
                }

                return audioManager;
            }
        } catch (Exception e) {
            PrintStackTrack.printStackTrack(e);
        }

        return null;
    }

    public static void adjustMusicVolume(Context context, boolean up, boolean notify) {
        int direction = up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
        // FLAG_SHOW_UI counts only when notify is true. For example, notify false leaves just
        // FLAG_REMOVE_SOUND_AND_VIBRATE.
        int flags = AudioManager.FLAG_SHOW_UI * (notify ? 1 : 0) + AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;
        try {
            // If getInstance yields null, the NullPointerException raised here is caught and
            // logged below.
            getInstance(context).adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, flags);
        } catch (Exception e) {
            PrintStackTrack.printStackTrack(e);
        }
    }

}
