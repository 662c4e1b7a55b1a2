package com.zoho.zohopulse.wms

import android.os.Handler
import android.os.Looper
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.commonUtils.constants.BuildConstants
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController

/** `{"wms":{"messages":[{"id", "message"}]}}`: the push messages after a given id. */
data class WmsPollParser(@Expose @SerializedName("wms") val wms: WmsMessages? = null)

data class WmsMessages(
    @Expose @SerializedName("result") val result: String? = null,
    @Expose @SerializedName("messages") val messages: List<WmsMessage>? = null,
)

data class WmsMessage(
    @Expose @SerializedName("id") val id: Int = 0,
    @Expose @SerializedName("message") val message: String? = null,
)

/**
 * The push (WMS) channel's client: asks the server for new messages about once a second and
 * hands each, on the main thread, to [WMSUtils.handleWms] with the screen on top.
 */
object WmsPushClient {
    @Volatile
    private var running = false
    @Volatile
    private var worker: Thread? = null
    private var lastId = 0
    private var server = ""
    private val main = Handler(Looper.getMainLooper())

    fun start() {
        if (running) return
        running = true
        Thread({
            while (running && worker === Thread.currentThread()) {
                poll()
                Thread.sleep(POLL_MILLIS)
            }
        }, "wms-push").apply { isDaemon = true }.also { worker = it }.start()
    }

    fun stop() {
        running = false
    }

    /** Fetches the messages after the last one seen (on this server) and delivers them in order. */
    fun poll() {
        if (server != BuildConstants.PULSE_API_URL) {
            server = BuildConstants.PULSE_API_URL
            lastId = 0
        }
        try {
            val reply = APIClient.getRetrofit().create(ApiInterface::class.java).wmsPoll(lastId).execute().body()?.wms
            reply?.messages.orEmpty().forEach { message ->
                lastId = maxOf(lastId, message.id)
                val body = message.message ?: return@forEach
                main.post {
                    val app = AppController.getInstance()
                    WMSUtils.handleWms(app.currentActivity ?: app, body)
                }
            }
        } catch (e: Exception) {
            PrintStackTrack.printStackTrack(e)
        }
    }

    private const val POLL_MILLIS = 1000L
}
