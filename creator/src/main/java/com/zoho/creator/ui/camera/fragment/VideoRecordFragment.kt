/*
 * Hands the recording to whatever app handles ACTION_VIDEO_CAPTURE, pointing it at a new file of
 * this app shared through the app's FileProvider. The file's path is kept in the saved state,
 * because the capture runs in another activity and the result may reach a recreated fragment. On
 * the result, an existing file is passed as a file uri to VideoPreviewerFragment, which replaces
 * this fragment in VideoRecordActivity's container.
 */
package com.zoho.creator.ui.camera.fragment

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.FileProvider
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.ZCToast
import com.zoho.creator.ui.camera.R
import com.zoho.creator.ui.camera.VideoRecordActivity
import com.zoho.creator.ui.camera.utils.CameraUtil
import com.zoho.creator.ui.camera.utils.VideoFieldProperties
import java.io.File

/**
 * Records a video through the device's video capture, limited to the field's duration, into a
 * file of the app; the recording then goes to VideoPreviewerFragment. Cancelling the capture
 * closes the recorder.
 */
class VideoRecordFragment : ZCFragment() {

    private lateinit var fragmentView: View
    /**
     * Null until a capture starts. Each start replaces it with a new file, so only the latest
     * capture's file is checked.
     */
    private var outputFile: File? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Restored before any result can be handled, so onActivityResult still finds the file
        // after recreation.
        savedInstanceState?.getString(KEY_OUTPUT_FILE)?.let { outputFile = File(it) }
        fragmentView = inflater.inflate(R.layout.fragment_video_record, container, false)
        // Record starts another capture into a new file.
        fragmentView.findViewById<View>(R.id.recordButton).setOnClickListener { startRecording() }
        return fragmentView
    }

    override fun getFragmentView(): View = fragmentView

    /**
     * Without this, a fragment recreated while the capture app ran would have no file to check.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outputFile?.let { outState.putString(KEY_OUTPUT_FILE, it.absolutePath) }
    }

    override fun reloadComponent() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Capture starts by itself only on first creation; after recreation the capture may still
        // be running, and its result arrives in onActivityResult instead.
        if (savedInstanceState == null) {
            startRecording()
        }
    }

    private fun startRecording() {
        val activity = requireActivity()
        val properties = activity.intent.getParcelableExtra<VideoFieldProperties>("VideoFieldProperty")
        val file = CameraUtil.getVideoOutputFile(activity)
        outputFile = file
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // The authority is the package name plus ".provider", and it must match a FileProvider the
        // app declares whose paths cover the movies folder, or getUriForFile fails.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.packageName + ".provider", file))
        // Lets the capture app write into the content uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // A duration of 0 or less sets no limit; for example 30 asks the capture app to stop at 30
        // seconds.
        if (properties != null && properties.recordDuration > 0) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, properties.recordDuration)
        }
        try {
            startActivityForResult(intent, REQUEST_CODE_RECORD)
        } catch (e: ActivityNotFoundException) {
            ZCToast.makeText(activity, getString(R.string.form_error_cameraunavailable), Toast.LENGTH_SHORT).show()
            activity.finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CODE_RECORD) {
            return
        }
        val file = outputFile
        val activity = requireActivity() as VideoRecordActivity
        // A non-OK result, a lost path or a file that was never written all end the recorder as
        // cancelled.
        if (resultCode != Activity.RESULT_OK || file == null || !file.exists()) {
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
            return
        }
        val preview = VideoPreviewerFragment().apply {
            arguments = Bundle().apply { putParcelable("uri", Uri.fromFile(file)) }
        }
        // commitAllowingStateLoss, because the result can arrive after the activity saved its
        // state, where a plain commit throws IllegalStateException.
        activity.supportFragmentManager.beginTransaction()
            .replace(activity.viewBinder.fragmentPlace.id, preview)
            .commitAllowingStateLoss()
    }

    companion object {
        /**
         * The request code ties the capture's result to this fragment; the key names the saved
         * path.
         */
        private const val REQUEST_CODE_RECORD = 301
        private const val KEY_OUTPUT_FILE = "outputFile"
    }
}
