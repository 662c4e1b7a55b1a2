/*
 * Records a voice clip for a form field in timed segments and hands the result back to the form.
 * onCreate reads the duration limit, target path, file name and field id from the intent, and
 * fetches the field and its form layout stored under keys built from that id. Record and resume
 * each launch StartRecordTask, which captures into one cache file. Pause and timeout run
 * PauseRecordTask, which stops the recorder and appends that segment to the target file; stop does
 * the same when a segment is still capturing. SeekBarForRecording counts time on the main-thread
 * handler and ends the session at the limit. On stop, the form's layout switches to playback, the
 * upload and input callbacks run, and the activity finishes with the field id.
 */
package com.zoho.creator.ui.form

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.MediaRecorder
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AppPermissionsUtil
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextStyle
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.form.base.FormUtilBase

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * All flags and counters below are read and written on the main thread. mMediaRecorder is the
 * exception: the AsyncTasks create and stop it in the background.
 */
class AudioRecordActivity : ZCBaseActivity() {
    /**
     * Replaced with a new instance for each segment by StartRecordTask; released after every pause
     * or stop.
     */
    private var mMediaRecorder: MediaRecorder? = null
    private var targetFile: String? = null
    private var fileName: String? = null
    /**
     * True while the recorder is capturing, false while paused or before the first start; the
     * timer only reposts itself while this is true.
     */
    private var pause = false
    /**
     * False from the first record click until the session ends. Setting it true stops the timer
     * from reposting, lets back press leave without a prompt, and lets PauseRecordTask trigger the
     * upload.
     */
    var stop: Boolean = true
    /**
     * Maximum recording length in milliseconds from RECORD_DURATION. It is 0 when the extra is
     * absent, so the first tick already reaches the limit.
     */
    private var duration: Int = 0
    var increasecount: Int = 0
    /**
     * Whole seconds recorded so far. The timer subtracts them from duration for the countdown, and
     * stop shows them as the clip length.
     */
    var decreasecount: Int = 0
    /**
     * Elapsed recording time in milliseconds, advanced 100 per tick and compared against duration.
     */
    var pro: Int = 0
    /**
     * Ticks since the last whole second, 0 through 9.
     */
    var tickCount: Int = 0
    private lateinit var recordBtnLayout: LinearLayout
    /**
     * Views inside the form's field layout, toggled from here so the form shows playback once
     * recording ends.
     */
    var fieldValueBeforeSelect: RelativeLayout? = null
        private set
    var playBackLayout: LinearLayout? = null
        private set
    var playBackLayoutContainer: LinearLayout? = null
        private set
    private lateinit var durationTimerTextView: ZCCustomTextView
    var decreasingTimerFormLayout: ZCCustomTextView? = null
        private set
    private lateinit var pauseOrRecordTextview: ZCCustomTextView
    private lateinit var zcFieldLayout: ZCFieldlLayoutAndroid
    private var zcApp: ZCApplication? = null
    private var seekBarForRecording: SeekBarForRecording? = null
    /**
     * Set once stopping or leaving begins; record and resume clicks return early afterwards, so no
     * new recorder is started.
     */
    private var isStopRecordingCalled: Boolean = false
    /**
     * Created during construction on the main thread, so timer ticks run there alongside the click
     * handlers.
     */
    val handler: Handler = Handler()

    private var zcField: ZCField? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before any view setup when the app must be restarted from the splash screen.
        if (ZCBaseUtil.startAppFromSplashIfAppKilled(this)) {
            return
        }
        zcApp = ZOHOCreator.getCurrentApplication()
        ZCBaseUtil.setTheme(zcApp!!.getThemeColor(),this)
        setContentView(R.layout.activity_audio_record)
        val toolBar = findViewById(R.id.toolBarAudioRecord) as Toolbar
        toolBar.setTitle("")
        setSupportActionBar(toolBar)
        ZCBaseUtil.setTitleBarFromTheme(this, toolBar, 1, "")
        setListenerForToolbarButtons(toolBar)
        val audioTitle = toolBar.findViewById(R.id.actionBarTitle) as ZCCustomTextView
        audioTitle.setTextStyle(ZCCustomTextStyle.SEMI_BOLD)
        audioTitle.text = this.resources.getString(R.string.ui_label_audio)

        if (intent.hasExtra("AUDIO_TITLE"))
            intent.extras!!.getString("AUDIO_TITLE")
        var recordDuration: Int = 0

        if (intent.hasExtra("RECORD_DURATION"))
            recordDuration = intent.getIntExtra("RECORD_DURATION", 0)

        if (intent.hasExtra("AUDIO_TARGET_FILE"))
            targetFile = intent.extras!!.getString("AUDIO_TARGET_FILE")

        if (intent.hasExtra("AUDIO_FILE_NAME"))
            fileName = intent.extras!!.getString("AUDIO_FILE_NAME")

        var fieldID: String? = ""
        if (intent.hasExtra("AUDIO_FIELD_ID")) {
            fieldID = intent.extras!!.getString("AUDIO_FIELD_ID")
        }

        // Both objects are looked up by the same field id; the non-nullable casts throw if nothing
        // was stored under either key.
        zcField = ZCBaseUtil.getUserObject("AUDIO_FIELD_OBJECT" + fieldID) as ZCField
        zcFieldLayout = ZCBaseUtil.getUserObject("AUDIO_FIELD_LAYOUT" + fieldID) as ZCFieldlLayoutAndroid

        // Tooltip type 1 shows the message in a padded grey banner. Padding is scaled by density,
        // so 5 becomes 10 pixels at density 2.
        val toolTipType: Int = intent.getIntExtra("Tooltip_Type", 0)
        if (toolTipType == 1) {
            val toolTipTextView: ZCCustomTextView = findViewById(R.id.ToolTipTextView) as ZCCustomTextView
            toolTipTextView.visibility = View.VISIBLE
            val scale = getResources().getDisplayMetrics().density
            val padding = (5 * scale).toInt()
            toolTipTextView.setPadding((10 * scale).toInt(), padding, padding, padding)
            toolTipTextView.setBackgroundColor(Color.parseColor("#707070"))
            toolTipTextView.text = intent.getStringExtra("Tooltip_Message")
            toolTipTextView.setTextColor(Color.parseColor("#FFFFFF"))
        }

        toolBar.setNavigationOnClickListener { onBackPressed() }
        fieldValueBeforeSelect = zcFieldLayout.findViewById(R.id.fieldValueBeforeSelect) as RelativeLayout
        playBackLayout = zcFieldLayout.findViewById(R.id.playBackLayout) as LinearLayout
        playBackLayoutContainer = zcFieldLayout.findViewById(R.id.playBackLayoutContainer) as LinearLayout
        decreasingTimerFormLayout = zcFieldLayout.findViewById(R.id.durationTextview) as ZCCustomTextView
        durationTimerTextView = findViewById(R.id.durationTimerTextView) as ZCCustomTextView

        duration = recordDuration
        // Shows the full limit as m:ss before recording starts. The seconds part adds whatever
        // roundOffValueToSecondsFromMilliseconds returns for the leftover milliseconds; for
        // example, 30500 gives 0 minutes and 30 seconds, and 500 is passed in.
        durationTimerTextView.text = String.format("%01d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration.toLong()),
                TimeUnit.MILLISECONDS.toSeconds(duration.toLong()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration.toLong())) + ZCBaseUtil.roundOffValueToSecondsFromMilliseconds((TimeUnit.MILLISECONDS.toMillis(duration.toLong())%1000).toInt())
        )

        val pauseBtnLayout = findViewById(R.id.pauseBtnLayout) as LinearLayout
        val stopButtonLayout = findViewById(R.id.stopButtonLayout) as LinearLayout
        recordBtnLayout = findViewById(R.id.recordBtnLayout) as LinearLayout
        val recordingStateLayout = findViewById(R.id.recordingStateLayout) as LinearLayout
        pauseOrRecordTextview = findViewById(R.id.pauseOrRecordTextview) as ZCCustomTextView
        seekBarForRecording = SeekBarForRecording(durationTimerTextView)

        // Starts a fresh session: marks the field's record value as selected with the target path,
        // resets the counters and starts the first segment. The 1 passed to the permission check
        // matches the request code onRequestPermissionsResult looks for before it retries this
        // click.
        recordBtnLayout.setOnClickListener { view ->
            zcFieldLayout.setExitAlertInZCFieldLayoutAndroid(true)
            if (isStopRecordingCalled) return@setOnClickListener

            val storagePermission = if (FormUtilBase.isSDK29andAbove()) 107 else 101
            if (AppPermissionsUtil.checkAppPermission(this, null, storagePermission, 1, true)) {
                if (zcField != null && targetFile != null) {
                    recordBtnLayout.visibility = View.GONE
                    recordingStateLayout.visibility = View.VISIBLE
                    zcField!!.recordValue!!.filePath = targetFile!!
                    zcField!!.recordValue!!.isFileSelected = true
                    zcField!!.recordValue!!.fileName = fileName
                    // Here true means capturing, which the timer needs in order to keep reposting.
                    pause = true
                    pro = 0
                    decreasecount = 0
                    increasecount = 0
                    StartRecordTask().execute()
                }
                stop = false
                seekBarForRecording?.removeCallBacksAndStart()
            }
        }

        // Toggles between capture and pause. Resuming starts a new segment into the cache file,
        // and pausing stops the recorder and merges that segment into the target. Either way the
        // timer restarts; its immediate tick adds 100 ms to pro but reposts only while capturing.
        pauseBtnLayout.setOnClickListener { view ->
            if (!pause) {
                // Resume is refused after stop, so no recorder outlives the session.
                if (isStopRecordingCalled) return@setOnClickListener
                pauseBtnLayout.background = resources.getDrawable(R.drawable.audio_pause_btn_bg)
                pauseOrRecordTextview.text = resources.getString(R.string.ui_label_pause)
                pause = true
                StartRecordTask().execute()
            } else {
                pauseBtnLayout.background = resources.getDrawable(R.drawable.audio_record_btn_bg)
                pauseOrRecordTextview.text = resources.getString(R.string.ui_label_record)
                pause = false
                PauseRecordTask().execute()
            }
            stop = false
            seekBarForRecording?.removeCallBacksAndStart()
        }

        stopButtonLayout.setOnClickListener { view -> stopRecording() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var permited = true
        // An empty grantResults leaves permited true, so request code 1 still re-clicks record,
        // which runs the permission check again.
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                permited = false
                break
            }
        }
        if (requestCode == 1 && permited) {
            recordBtnLayout.performClick()
        }
    }

    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, isNetworkAvailable: Boolean) {}

    override fun onBackPressed() {
        // While a session is in progress, back asks for confirmation; only the OK button's
        // listener stops, saves and finishes.
        if (!stop) {
            val alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(this, "", this.resources.getString(R.string.form_audiofield_message_doyouwanttostoprecording), this.resources.getString(R.string.ui_label_ok))
            ZCBaseUtil.getAlertDialogButton(alertDialog, AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                stopRecording()
                alertDialog.dismiss()
            }

        } else {
            // Marks the session as stopping so any late record click is ignored while the activity
            // closes.
            isStopRecordingCalled = true
            super.onBackPressed()
        }
    }

    /**
     * Starts one segment off the main thread. Every segment goes to the same cache path, so the
     * previous segment must already have been merged by PauseRecordTask.
     */
    inner class StartRecordTask : AsyncTask<Any, Void, Exception?>() {

        @SuppressLint("NewApi")
        override fun doInBackground(vararg params: Any?): Exception? {
            var error: Exception? = null
            mMediaRecorder = MediaRecorder()
            mMediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.DEFAULT)
            mMediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mMediaRecorder!!.setOutputFile(getTemporaryFileName())
            mMediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            try {
                mMediaRecorder!!.prepare()
                // Only IOException is captured here; it is returned and printed in onPostExecute,
                // and the session flags stay as if recording.
                mMediaRecorder!!.start()

            } catch (e: IOException) {
                error = e
            }

            return error
        }

        override fun onPostExecute(result: Exception?) {
            super.onPostExecute(result)
            if (result != null) {
                result.printStackTrace()
            }
        }

    }

    /**
     * Ends the current segment: it stops and releases the recorder, then appends the cache file to
     * targetFile only if stop succeeded, so a failed segment is not merged.
     */
    inner class PauseRecordTask : AsyncTask<Any, Void, Exception?>() {

        override fun doInBackground(vararg params: Any?): Exception? {
            var error: Exception? = null

            try {
                mMediaRecorder!!.stop()
            } catch (e: Exception) {
                error = e
                e.printStackTrace()
            } finally {
                mMediaRecorder?.release()
            }

            // Merge the just-finished segment into the target file
            if (error == null) {
                appendToFile(targetFile!!, getTemporaryFileName())
            }

            return error
        }

        override fun onPostExecute(result: Exception?) {
            super.onPostExecute(result)

            if (result != null) {
                result.printStackTrace()
            }
            // Uploading only happens for a final stop; a plain pause has stop false and returns
            // here. stop must be set before this task runs, and both stopRecording and the timeout
            // do so.
            if (result != null || !stop)
                return

            zcFieldLayout.fragment.checkAndDoUploadFile(zcField!!, zcField!!.recordValue!!)
            zcFieldLayout.fragment.checkAndCallOnUserInput(zcField!!)
        }

    }

    fun getTemporaryFileName(): String {
        // Same path for every segment, so each start overwrites the previous temporary recording.
        return cacheDir.absolutePath + File.separator + "tmprecord"
    }

    /**
     * Drives the countdown label and the time limit with a single runnable on handler.
     * removeCallBacksAndStart drops any pending tick before posting, so repeated clicks never
     * leave two chains running.
     */
    inner class SeekBarForRecording(private val dValue: TextView?) {
        // Ticks every 100 ms; every tenth tick updates the remaining-time label
        private val durationTimerThread = object : Runnable {
            override fun run() {
                pro += 100
                tickCount += 1

                if (tickCount == 10) {
                    tickCount = 0
                    increasecount += 1
                    decreasecount += 1
                    // Countdown example: a duration of 65000 after one second gives decreasecount
                    // 1 and 64000 ms left, which is 1 minute and 64 - 60 = 4 seconds, shown as
                    // 1:04.
                    dValue!!.text = String.format("%01d:%02d", TimeUnit.MILLISECONDS.toMinutes((duration - (decreasecount)*1000).toLong()),
                            TimeUnit.MILLISECONDS.toSeconds((duration - (decreasecount)*1000).toLong()) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((duration - (decreasecount)*1000).toLong()))
                    )
                }

                // Reposting happens before the limit check, so on timeout one more tick is already
                // queued; that tick sees stop and does not repost.
                if (!stop && pause)
                    handler.postDelayed(this, 100)

                // Timeout: with duration 30000 and no pauses this fires on the 300th tick. It ends
                // the segment, shows the elapsed seconds in the form's label and finishes with the
                // field id, as stopRecording does.
                if (pro >= duration) {
                    stop = true
                    PauseRecordTask().execute()
                    increasecount = 0
                    tickCount = 0
                    pro = 0
                    fieldValueBeforeSelect!!.visibility = View.GONE
                    playBackLayout!!.visibility = View.VISIBLE
                    playBackLayoutContainer!!.visibility = View.VISIBLE
                    decreasingTimerFormLayout!!.text = String.format("%01d:%02d", TimeUnit.MILLISECONDS.toMinutes((decreasecount*1000).toLong()),
                            TimeUnit.MILLISECONDS.toSeconds((decreasecount*1000).toLong()) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((decreasecount*1000).toLong()))
                    )
                    decreasecount = 0

                    val intent = Intent()
                    var fieldID: String? = ""
                    if ((this@AudioRecordActivity).intent.hasExtra("AUDIO_FIELD_ID")) {
                        fieldID = (this@AudioRecordActivity).intent.extras!!.getString("AUDIO_FIELD_ID")
                    }
                    intent.putExtra("AUDIO_FIELD_ID", fieldID)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

                // Runs on every tick after stop, including the timeout tick, keeping the field
                // marked as having a file.
                if (stop) {
                    zcField!!.recordValue!!.isFileSelected = true
                    zcField!!.recordValue!!.fileName = fileName
                    increasecount = 0
                    decreasecount = 0
                }
            }
        }
        fun removeCallBacksAndStart() {
            handler.removeCallbacks(durationTimerThread)
            handler.post(durationTimerThread)
        }

        fun removeCallBacks(){
            handler.removeCallbacks(durationTimerThread)
        }
    }

    /**
     * Argument order matters: the target file comes first and the segment file second.
     */
    private fun appendToFile(file1: String, file2: String) {
        ZCFormUtil.appendAudioFiles(file1, file2)
    }

    /**
     * Drops any queued tick so the timer cannot touch views after destruction. A recorder still
     * capturing is stopped and released here on the main thread, without its segment being merged.
     */
    override fun onDestroy() {
        super.onDestroy()
        seekBarForRecording?.removeCallBacks()
        if (!stop && pause) {
            try {
                mMediaRecorder?.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            mMediaRecorder?.release()
        }
    }

    /**
     * stop is set before PauseRecordTask runs so that its onPostExecute uploads. In the other
     * branch the segments are already merged, and the upload callbacks run directly, posted back
     * to the UI thread.
     */
    private fun stopRecording() {
        isStopRecordingCalled = true
        stop = true
        // The pause button's label decides the branch: the pause string means a segment is still
        // capturing and must be stopped and merged first.
        if (pauseOrRecordTextview.text == getString(R.string.ui_label_pause)) {
            pause = false
            PauseRecordTask().execute()
        } else {
            AsyncTask.execute {
                runOnUiThread {
                    zcFieldLayout.fragment.checkAndDoUploadFile(zcField!!, zcField!!.recordValue!!)
                    zcFieldLayout.fragment.checkAndCallOnUserInput(zcField!!)
                }
            }
        }

        // Shows the clip length in the form; for example, decreasecount 75 gives 75000 ms, printed
        // as 1:15.
        decreasingTimerFormLayout!!.text = String.format("%01d:%02d", TimeUnit.MILLISECONDS.toMinutes((decreasecount*1000).toLong()),
                TimeUnit.MILLISECONDS.toSeconds((decreasecount*1000).toLong()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((decreasecount*1000).toLong()))
        )
        pro = 0
        decreasecount = 0
        increasecount = 0
        fieldValueBeforeSelect!!.visibility = View.GONE
        playBackLayout!!.visibility = View.VISIBLE
        playBackLayoutContainer!!.visibility = View.VISIBLE

        // The caller gets only the field id back; the recorded path and name travel on the shared
        // ZCField record value.
        val intent = Intent()
        var fieldID: String? = ""

        if (this.intent.hasExtra("AUDIO_FIELD_ID"))
            fieldID = this.intent.extras!!.getString("AUDIO_FIELD_ID")

        intent.putExtra("AUDIO_FIELD_ID",fieldID)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The toolbar's cancel area routes through onBackPressed, so it gets the same stop
     * confirmation.
     */
    private fun setListenerForToolbarButtons(toolbar: Toolbar?) {
        if (toolbar != null) {
            val cancelLayout = toolbar.findViewById(R.id.backCancelActionLayout) as RelativeLayout
            cancelLayout.setOnClickListener { _ ->
                onBackPressed()
            }
        }
    }

    companion object
}
