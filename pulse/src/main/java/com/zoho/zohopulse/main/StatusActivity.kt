/*
 * Composes a post and sends it. In update mode the views are filled from "selectedObj", and a
 * voice note path can come back from RecordVoiceNoteActivity. post sends either an edit or a new
 * post; a new post first uploads the voice note on a background executor, then returns to the UI
 * thread to call addStream with the uploaded file id. Both calls share the done callback, which
 * closes the screen with RESULT_OK on success.
 */
package com.zoho.zohopulse.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.apiUtils.FileUploader
import com.zoho.zohopulse.audioRecord.ui.RecordVoiceNoteActivity
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.CommonUtilUI
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.volley.SingleStreamParser
import java.io.File
import java.util.concurrent.Executors
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The post composer (from the home's drawer, or a group, extra "partitionId"; without one the
 * post goes to the whole network): a new post with an optional voice note, or, with extra
 * "UPDATE", an edit of the post in "selectedObj".
 */
open class StatusActivity : ParentActivity() {
    /**
     * Set only from RecordVoiceNoteActivity's result; null means the post goes without a voice
     * note.
     */
    var voiceNotePath: String? = null
        private set
    private lateinit var title: EditText
    private lateinit var content: EditText
    private val api get() = APIClient.getRetrofit().create(ApiInterface::class.java)
    private val isUpdate get() = intent.getBooleanExtra("UPDATE", false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_status, parentContainer, true)
        title = findViewById(R.id.status_title)
        content = findViewById(R.id.status_content)
        if (isUpdate) {
            // With no "selectedObj" the empty object leaves both fields blank; displayContent is
            // preferred over content.
            val selected = JSONObject(intent.getStringExtra("selectedObj") ?: "{}")
            title.setText(selected.optString("title"))
            content.setText(selected.optString("displayContent", selected.optString("content")))
            // Edits never attach a voice note, since editStream is sent null for the file.
            findViewById<View>(R.id.status_voice_note).visibility = View.GONE
        }
        findViewById<Button>(R.id.status_voice_note).setOnClickListener {
            startActivityForResult(Intent(this, RecordVoiceNoteActivity::class.java), VOICE_NOTE)
        }
        findViewById<Button>(R.id.status_post).setOnClickListener { post() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == VOICE_NOTE && resultCode == RESULT_OK) {
            voiceNotePath = data?.getStringExtra("voiceNotePath")
            findViewById<TextView>(R.id.status_voice_note_name).text = voiceNotePath?.let { File(it).name }
        }
    }

    private fun post() {
        val text = content.text.toString().trim()
        // Content that is blank after trimming is refused with a toast, and nothing is sent.
        if (text.isEmpty()) return CommonUtilUI.showToast(getString(R.string.type_your_msg))
        val scopeId = AppController.getInstance().currentScopeId
        // A blank title becomes null, so the post is sent without a heading.
        val heading = title.text.toString().trim().ifEmpty { null }
        if (isUpdate) {
            api.editStream(scopeId, intent.getStringExtra("streamId").orEmpty(), heading, text, null).enqueue(done)
            return
        }
        // The upload runs off the main thread. The single-thread executor in the companion is
        // shared by every composer, so uploads run one after another.
        UPLOADS.execute {
            // No voice note gives a null file id, and the post is sent without one.
            val fileId = voiceNotePath?.let { FileUploader.uploadedId(File(it)) }
            runOnUiThread {
                // Without a "type" extra the post is sent as a "STATUS" post.
                api.addStream(scopeId, intent.getStringExtra("partitionId"), intent.getStringExtra("type") ?: "STATUS",
                    heading, text, fileId).enqueue(done)
            }
        }
    }

    private val done = object : Callback<SingleStreamParser> {
        override fun onResponse(call: Call<SingleStreamParser>, response: Response<SingleStreamParser>) {
            // Anything but a "success" result keeps the screen open and shows the server's reason,
            // or a generic message when there is none; failures are only logged.
            if (response.body()?.singleStream?.result == "success") {
                setResult(RESULT_OK)
                finish()
            } else CommonUtilUI.showToast(response.body()?.singleStream?.reason ?: getString(R.string.something_went_wrong))
        }

        override fun onFailure(call: Call<SingleStreamParser>, t: Throwable) = PrintStackTrack.printStackTrack(t)
    }

    /** A push message arrived while composing: one saying this very post changed is shown. */
    fun receiveMessageFromWMS(message: String) {
        val json = JSONObject(message)
        // Only an edit screen reacts, and only to a STREAM_EDIT for the same streamId; JSONObject
        // throws on a message that is not JSON.
        if (isUpdate && json.optString("streamId") == intent.getStringExtra("streamId") && json.optString("activityType") == "STREAM_EDIT") {
            runOnUiThread { CommonUtilUI.showToast(getString(R.string.post_changed_elsewhere)) }
        }
    }

    companion object {
        /**
         * Request code for the voice note recorder, checked in onActivityResult.
         */
        const val VOICE_NOTE = 131
        private val UPLOADS = Executors.newSingleThreadExecutor()
    }
}
