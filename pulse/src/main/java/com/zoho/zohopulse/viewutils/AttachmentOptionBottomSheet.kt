/*
 * Presents a bottom sheet of camera, gallery and folder options and passes each tap to a
 * GalleryMethodCallback. newInstance sets the callback and file type on the instance. onCreateView
 * copies the activity and file type into the nested adapter, whose methods start the matching
 * system picker for a result. The camera path also records where the photo will be written.
 */
package com.zoho.zohopulse.viewutils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.zohopulse.callback.GalleryMethodCallback
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.main.model.AttachmentsModel
import java.io.File

/**
 * Where to take a picture or file from: camera (request 2), gallery (3) or files (1). The screen
 * gets the choice through [GalleryMethodCallback] and starts it through [adapter]; re-created by the
 * system, the sheet has no callback and closes.
 */
class AttachmentOptionBottomSheet : BottomSheetDialogFragment() {
    enum class FileType { IMAGE, FILE }

    /**
     * Held only in a field, not in the fragment's arguments, so it is null after the system
     * re-creates the sheet.
     */
    private var callback: GalleryMethodCallback? = null
    private var fileType = FileType.IMAGE
    val adapter = AttachmentAdapter()

    override fun getTheme() = R.style.BottomSheetDialogTheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // dismiss does not return early: the view is still built, and taps then do nothing because
        // callback is null.
        if (callback == null) dismiss()
        adapter.activity = requireActivity()
        adapter.fileType = fileType
        val view = inflater.inflate(R.layout.attachment_option_sheet, container, false)
        view.findViewById<View>(R.id.option_camera).setOnClickListener { callback?.openCamera() }
        view.findViewById<View>(R.id.option_gallery).setOnClickListener { callback?.openGallery() }
        view.findViewById<View>(R.id.option_folder).setOnClickListener { callback?.openFolder() }
        return view
    }

    /** Starts the picker the user chose, for a result in the screen. */
    class AttachmentAdapter {
        internal var activity: Activity? = null
        internal var fileType = FileType.IMAGE
        /**
         * Set by openCamera before the camera starts, so the screen can read where the photo goes
         * when the result comes back.
         */
        var currentCapturedImageUri: Uri? = null
            private set
        val imageUploadModelArray = ArrayList<AttachmentsModel>()

        fun openCamera() {
            val activity = activity ?: return
            // The timestamp gives each capture its own file in the cache directory.
            val file = File(activity.cacheDir, "capture_${System.currentTimeMillis()}.jpg")
            // The authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws IllegalArgumentException.
            currentCapturedImageUri = FileProvider.getUriForFile(activity, activity.packageName + ".provider", file)
            // Cleared first so the list holds only this capture's entry.
            imageUploadModelArray.clear()
            imageUploadModelArray += AttachmentsModel().apply { sdcardPath = file.absolutePath; name = file.name }
            activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, currentCapturedImageUri), 2)
        }

        fun openGallery(multiple: Boolean) {
            // Always images, whatever fileType is.
            activity?.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple), 3)
        }

        fun openFolder(multiple: Boolean) {
            // fileType chooses the MIME filter: IMAGE limits the picker to images, and FILE allows
            // any type.
            activity?.startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(if (fileType == FileType.IMAGE) "image/*" else "*/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple), 1)
        }
    }

    companion object {
        fun newInstance(@Suppress("UNUSED_PARAMETER") preview: ImageView, callback: GalleryMethodCallback, fileType: FileType) =
            AttachmentOptionBottomSheet().also { it.callback = callback; it.fileType = fileType }
    }
}
