package com.zoho.creator.ui.report.base

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

/** The views of a record's media values in its summary, found once and kept on the value's view. */
object SummaryImageHolder {

    /** An image or signature: the image, or a loader while it downloads. */
    class ImageFieldViewHolder(val container: View) {
        val imageView: ImageView = container.findViewById(R.id.image_view)
        val progressContainer: View = container.findViewById(R.id.progressBarLayout)

        fun showImageView() {
            container.visibility = View.VISIBLE
            imageView.visibility = View.VISIBLE
            progressContainer.visibility = View.GONE
        }

        fun hideView() {
            container.visibility = View.GONE
        }
    }

    /** An audio, video or file value: its icon, two lines (action, size) and more options. */
    class MediaFieldViewHolder(val container: View) {
        val fileIcon: TextView = container.findViewById(R.id.fileIcon)
        val mediaFieldLine1: TextView = container.findViewById(R.id.mediaFieldLine1)
        val mediaFieldLine2: TextView = container.findViewById(R.id.mediaFieldLine2)
        val moreOptionsView: View = container.findViewById(R.id.more_options_button)
        private val progressBar: View = container.findViewById(R.id.progressBarLayout)
        private var downloadId: String? = null

        fun setDownloadId(id: String) {
            downloadId = id
        }

        fun showProgressBar() {
            progressBar.visibility = View.VISIBLE
            fileIcon.visibility = View.INVISIBLE
        }

        fun showDetailsLayout() {
            progressBar.visibility = View.GONE
            fileIcon.visibility = View.VISIBLE
        }
    }

    /** A file upload: shown as an image when it is one, else as a file. */
    class FileUploadViewHolder(val container: ViewGroup) {
        val imageFieldViewHolder = ImageFieldViewHolder(container.findViewById(R.id.imageFieldContainer))
        val mediaFieldViewHolder = MediaFieldViewHolder(container.findViewById(R.id.fileUploadFieldContainer))

        fun showImageView() {
            container.visibility = View.VISIBLE
            imageFieldViewHolder.container.visibility = View.VISIBLE
            mediaFieldViewHolder.container.visibility = View.GONE
        }

        fun showFileUploadView() {
            container.visibility = View.VISIBLE
            imageFieldViewHolder.container.visibility = View.GONE
            mediaFieldViewHolder.container.visibility = View.VISIBLE
        }

        fun hideView() {
            container.visibility = View.GONE
        }
    }

    /** A subform, rich text or formula value: as text, or as HTML in a web view when it has tables or images. */
    class SubformViewHolder(val rootView: ViewGroup) {
        var textView: TextView? = null
        var webView: WebView? = null

        fun showTextView() {
            rootView.visibility = View.VISIBLE
            textView?.visibility = View.VISIBLE
            webView?.visibility = View.GONE
        }

        fun showWebview() {
            rootView.visibility = View.VISIBLE
            webView?.visibility = View.VISIBLE
            textView?.visibility = View.GONE
        }

        fun hideView() {
            rootView.visibility = View.GONE
        }
    }
}

/** An AR model value: its thumbnail, name and whether it is annotated. */
class ARFieldViewHolder(val containerView: View) {
    val thumbnailImageView: ImageView = containerView.findViewById(R.id.ar_thumbnail_image)
    val nameTextView: TextView = containerView.findViewById(R.id.ar_model_name)
    val annotatedIconView: View = containerView.findViewById(R.id.ar_annotated_icon)

    init {
        containerView.tag = this
    }
}
