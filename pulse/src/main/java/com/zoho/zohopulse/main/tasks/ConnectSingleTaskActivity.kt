/*
 * Creates a task from the post whose id comes in the "streamBaseId" extra, using the typed title.
 * A blank title stops with a toast before any request is made. The activity closes with
 * `RESULT_OK` only when the reply's result is "success"; any other reply or a network failure
 * shows a generic error toast and leaves the screen open.
 */
package com.zoho.zohopulse.main.tasks

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.CommonUtilUI
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AddTaskParser
import com.zoho.zohopulse.volley.AppController
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Creates a task from a post (extras "streamBaseId", "streamBaseUrl", "createMode"), assigned to the user. */
class ConnectSingleTaskActivity : ParentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_single_task, parentContainer, true)
        val title = findViewById<EditText>(R.id.task_title_input)
        findViewById<Button>(R.id.task_create).setOnClickListener {
            // Returns from the click handler after showing the toast, so no request is sent.
            if (title.text.isBlank()) return@setOnClickListener CommonUtilUI.showToast(getString(R.string.title_needed))
            // A missing stream id is sent as an empty string.
            APIClient.getRetrofit().create(ApiInterface::class.java)
                .addTask(AppController.getInstance().currentScopeId, intent.getStringExtra("streamBaseId").orEmpty(), title.text.toString())
                .enqueue(object : Callback<AddTaskParser> {
                    override fun onResponse(call: Call<AddTaskParser>, response: Response<AddTaskParser>) {
                        if (response.body()?.addTask?.result == "success") {
                            // Lets the launching screen tell a created task apart from a plain
                            // back press.
                            setResult(RESULT_OK)
                            finish()
                        } else CommonUtilUI.showToast(getString(R.string.something_went_wrong))
                    }

                    override fun onFailure(call: Call<AddTaskParser>, t: Throwable) {
                        PrintStackTrack.printStackTrack(t)
                        CommonUtilUI.showToast(getString(R.string.something_went_wrong))
                    }
                })
        }
    }
}
