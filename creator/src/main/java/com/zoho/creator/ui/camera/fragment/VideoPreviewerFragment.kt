/*
 * Previews a recorded video inside VideoRecordActivity. The video Uri comes from the "uri"
 * argument. Accept returns that Uri to the activity's caller. Discard deletes the file and swaps
 * back to a new VideoRecordFragment. Play opens the video in another app through a FileProvider
 * content Uri.
 */
package com.zoho.creator.ui.camera.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.FileProvider

import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.camera.VideoRecordActivity
import com.zoho.creator.ui.camera.databinding.FragmentVideoPreviewBinding
import com.zoho.creator.ui.form.base.FormUtilBase

import java.io.File

class VideoPreviewerFragment : ZCFragment() {

    /**
     * Set in onCreateView, and viewBinder throws if it is read before then.
     */
    private var _viewBinder: FragmentVideoPreviewBinding? = null
    private val viewBinder get() = _viewBinder!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _viewBinder = FragmentVideoPreviewBinding.inflate(inflater, container, false)
        return viewBinder.root
    }

    override fun getFragmentView(): View {
        return viewBinder.root
    }

    override fun reloadComponent() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            val uri = it.getParcelable<Uri>("uri")
            // A missing "uri" argument throws here, while with no arguments at all the buttons are
            // never wired.
            initializeUI(uri!!)
        }
    }

    private fun initializeUI(uri: Uri) {

        // The cast fails if any other activity hosts this fragment.
        val activity = requireActivity() as VideoRecordActivity

        viewBinder.okButton.setOnClickListener{
            val intent = Intent()
            // The original file Uri is returned, not the FileProvider content Uri built below.
            intent.data = uri
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }

        viewBinder.cancelButton.setOnClickListener{
            // Deletion errors are swallowed, so a failed delete still returns to the recorder.
            try{
                FormUtilBase.deleteFileFromPath(uri.path)
            }catch (ex:Exception){

            }
            val transaction = this@VideoPreviewerFragment.activity!!.supportFragmentManager.beginTransaction()
            // Replaces the preview in the activity's fragment container without a back-stack
            // entry, so Back does not return here.
            transaction.replace(activity.viewBinder.fragmentPlace.id, VideoRecordFragment())
            transaction.disallowAddToBackStack()
            transaction.commit()
        }

        val file = File(uri.path)
        // The authority is the package name plus ".provider"; it must match a provider the app
        // declares, or getUriForFile throws.
        val fileUri = FileProvider.getUriForFile(this@VideoPreviewerFragment.activity!!,
            this@VideoPreviewerFragment.activity!!.packageName + ".provider",
            file)

        val thumbnail = FormUtilBase.createVideoThumbnail(uri.path!!)
        viewBinder.thumbnailImage.setImageBitmap(thumbnail)

        viewBinder.playButton.setOnClickListener{
            val intent = Intent(Intent.ACTION_VIEW)
            // Read permission is granted in every case.
            if (FormUtilBase.isInternalStorage(uri.path!!))
            {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(fileUri, "video/*")
            }
            else
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(fileUri, "video/*")
                } else {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(fileUri, "video/*")
                }
            }
            // Throws ActivityNotFoundException if no installed app can view the video.
            startActivity(intent)
        }
    }

}
