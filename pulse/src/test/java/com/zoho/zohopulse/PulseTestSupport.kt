package com.zoho.zohopulse

import android.os.Looper
import com.zoho.zohopulse.commonUtils.constants.BuildConstants
import org.robolectric.Shadows.shadowOf
import pulseserver.PulseServer

/** Starts a fresh pulse server stand-in on a free loopback port and points the app at it. */
fun startPulseServer(): PulseServer = PulseServer.start(0).also {
    BuildConstants.PULSE_API_URL = it.baseUrl
    BuildConstants.DOWNLOAD_SERVER_URL = it.baseUrl.trimEnd('/')
}

/** Runs the main looper until [done] holds (network replies arrive on other threads). */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
