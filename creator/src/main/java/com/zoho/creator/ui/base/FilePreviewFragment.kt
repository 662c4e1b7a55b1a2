package com.zoho.creator.ui.base

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zoho.creator.ui.base.viewmodel.FilePreviewActivityViewModel
import java.io.File

/**
 * One page of the file preview: an image is drawn (loaded with the user's token), other files show
 * their kind and name. A tap toggles the file's info sheet.
 */
class FilePreviewFragment : Fragment() {

    /** The page's file: the preview screen's file at the position in the arguments. */
    private val item by lazy { ViewModelProvider(requireActivity())[FilePreviewActivityViewModel::class.java].previewItems.value!![requireArguments().getInt("POSITION")] }

    /** The preview screen's file info sheet. */
    interface BottomSheetInterface {
        fun fillBottomSheetInfo()

        fun hideFileInfoBottomSheet(): Boolean

        fun isBottomSheetShowing(): Boolean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.zc_file_preview_fragment, container, false)
        item.init()
        val imageView = view.findViewById<ImageView>(R.id.file_preview_image)
        val iconView = view.findViewById<TextView>(R.id.file_preview_icon)
        val nameView = view.findViewById<TextView>(R.id.file_preview_name)
        nameView.text = item.displayFileName
        if (item.fileType == FilePreviewUtil.FileType.IMAGE) {
            iconView.visibility = View.GONE
            ZCBaseUtilKt.getGlideRequestManager(requireContext())
                .load(ZCBaseUtilKt.getGlideUrl(item.getDownloadURLPair()))
                .into(imageView)
        } else {
            imageView.visibility = View.GONE
            iconView.text = getString(if (item.fileType == FilePreviewUtil.FileType.AUDIO) R.string.icon_music else R.string.icon_file)
        }
        // the file itself (Glide's copy of it) gives the info sheet its size, and an image's dimensions
        ZCBaseUtilKt.getGlideRequestManager(requireContext()).asFile()
            .load(ZCBaseUtilKt.getGlideUrl(item.getDownloadURLPair()))
            .into(object : CustomTarget<File>() {
                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    item.readFile(resource)
                    (activity as? BottomSheetInterface)?.takeIf { it.isBottomSheetShowing() }?.fillBottomSheetInfo()
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        view.setOnClickListener {
            (activity as? FilePreviewActivity)?.toggleFileInfoBottomSheet()
        }
        (activity as? BottomSheetInterface)?.let {
            if (it.isBottomSheetShowing()) {
                it.fillBottomSheetInfo()
            }
        }
        return view
    }

    companion object {
        /** Downloads the file to the device's downloads. */
        fun downloadFile(activity: Activity, item: FilePreviewActivityViewModel.FilePreviewItem) {
            item.init()
            AccessTokenFetchTask.getAccessToken(DownloadCreatorFileCallback(item.getDownloadURLPair(), activity, true))
        }
    }
}
