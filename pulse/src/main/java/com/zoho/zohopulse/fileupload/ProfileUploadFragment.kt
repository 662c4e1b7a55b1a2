/*
 * Every instance hands its upload to one shared single-thread executor, so uploads run one after
 * another in the order they start. The callback gets onUploadStarted on the calling thread, then
 * from the worker either a progress of 100 and the status code and body, or the exception; no
 * progress between 0 and 100 is reported. The view's bar is set to 100 through the activity's main
 * thread, and removal is posted there once the work ends.
 */
package com.zoho.zohopulse.fileupload

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.zoho.zohopulse.apiUtils.ApiUtils
import com.zoho.zohopulse.apiUtils.FileUploader
import com.zoho.zohopulse.callback.GalleryMethodCallback
import com.zoho.zohopulse.client.R
import java.io.File
import java.util.concurrent.Executors

/**
 * Shows the picked picture and uploads it to the server; progress and the server's reply
 * (`{"uploadFiles":{"uploadedFiles":[id]}}`) go to the callback, then the fragment removes itself.
 */
class ProfileUploadFragment : Fragment() {
    /**
     * Both are read from the arguments on each access; requireArguments throws if the fragment has
     * none, and newInstance always sets them.
     */
    private val path get() = requireArguments().getString("path").orEmpty()
    private val uploadId get() = requireArguments().getInt("uploadId")
    /**
     * Held as a field, not in the arguments; only newInstance sets it.
     */
    private var callback: GalleryMethodCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Re-created by the system, it has lost the screen's callback: nothing would take the upload, so it goes.
        if (callback == null) parentFragmentManager.beginTransaction().remove(this).commit()
        val view = inflater.inflate(R.layout.fragment_profile_upload, container, false)
        ApiUtils.setBitmapImage(path, view.findViewById<ImageView>(R.id.upload_preview), R.drawable.no_grp, R.drawable.no_grp, false, null, true)
        val progress = view.findViewById<ProgressBar>(R.id.upload_progress)
        upload { percent -> progress.progress = percent }
        return view
    }

    private fun upload(onProgress: (Int) -> Unit) {
        // When onCreateView has just queued removal for a missing callback, nothing is sent.
        val callback = callback ?: return
        val file = File(path)
        val id = uploadId.toString()
        callback.onUploadStarted()
        EXECUTOR.execute {
            try {
                // use closes the response after the body has been read once into a string; a
                // missing body gives "".
                FileUploader.upload(file).use { response ->
                    callback.setProgress(id, 100, uploadId)
                    activity?.runOnUiThread { onProgress(100) }
                    callback.setCompleteStatus(id, response.code, response.body?.string().orEmpty(), uploadId)
                }
            } catch (e: Exception) {
                callback.onErrorUploadFile(id, e, uploadId)
            }
            // With no activity (detached) neither removal nor the bar update happens;
            // commitAllowingStateLoss lets the removal go through after the activity has saved its
            // state.
            activity?.runOnUiThread { if (isAdded) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss() }
        }
    }

    companion object {
        private val EXECUTOR = Executors.newSingleThreadExecutor()

        fun newInstance(path: String, uploadId: Int, @Suppress("UNUSED_PARAMETER") extra: Any?, @Suppress("UNUSED_PARAMETER") isCircle: Boolean,
                        @Suppress("UNUSED_PARAMETER") uri: String?, callback: GalleryMethodCallback) =
            ProfileUploadFragment().also { it.arguments = bundleOf("path" to path, "uploadId" to uploadId); it.callback = callback }
    }
}
