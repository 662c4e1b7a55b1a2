/*
 * Fills a large-image link preview layout from a LinkModel when run as a no-argument function.
 * invoke first decides whether the whole view is shown, then binds the layout. It shows or hides
 * the title, description and domain texts one by one, and sends clicks on the root to
 * LargeLinkClickTask through doSafeCall. When a file id exists, it also loads the preview image
 * for the current scope and wires a play button that opens YouTube.
 */
package com.zoho.zohopulse.viewmodel

import android.view.View
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import com.zoho.zohopulse.apiUtils.ApiUtils
import com.zoho.zohopulse.apiUtils.ConnectAPIHandler
import com.zoho.zohopulse.commonUtils.CommonUtils
import com.zoho.zohopulse.commonUtils.doSafeCall
import com.zoho.zohopulse.commonUtils.constants.StringConstants
import com.zoho.zohopulse.databinding.LinkFeedLargeImgBinding
import com.zoho.zohopulse.main.model.LinkModel
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.ytpa.utils.openYoutubeLinkl

// Binds a large link preview into the view, hiding the view when there is no link url.
internal class SetLargeLinkTask(val largeLink: LinkModel?, val view: View) : Function0<Unit> {
    override fun invoke() {

        // The !! runs only after the null check, so an empty url takes the else branch, the same
        // as null.
        if (largeLink?.linkurl != null && largeLink?.linkurl?.length!! > 0) {
            // shouldVisible decides visibility from the image width, and binding goes on even when
            // the view ends up GONE.
            if (StreamViewModel.shouldVisible(view.context, largeLink.imgWidth, true)) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
            // When bind gives null, only the visibility set above takes effect.
            val linkViewBinding = DataBindingUtil.bind<LinkFeedLargeImgBinding>(view)
            if(linkViewBinding != null) {

                if (largeLink.title?.isNotEmpty() == true) {
                    linkViewBinding.linkTitleLargeText.visibility = View.VISIBLE
                    linkViewBinding.linkTitleLargeText.text = largeLink.title
                } else linkViewBinding.linkTitleLargeText.visibility = View.GONE
                if (largeLink.desc?.isNotEmpty() == true) {
                    linkViewBinding.linkShortDescLargeText.visibility = View.VISIBLE
                    linkViewBinding.linkShortDescLargeText.text = largeLink.desc
                } else linkViewBinding.linkShortDescLargeText.visibility = View.GONE
                // A null url becomes an empty string before the domain is read, and a null or
                // empty domain hides the address text.
                val linkUrlDomainName = CommonUtils.getDomainName(largeLink.linkurl ?: "")
                if (linkUrlDomainName == null || linkUrlDomainName.equals("", ignoreCase = true)) {
                    linkViewBinding.linkAddressLargeTxt.visibility = View.GONE
                } else {
                    linkViewBinding.linkAddressLargeTxt.text = linkUrlDomainName
                    linkViewBinding.linkAddressLargeTxt.visibility = View.VISIBLE
                }

                linkViewBinding.root.setOnClickListener {
                    // The click handler passes the same model and outer view to LargeLinkClickTask
                    // inside doSafeCall.
                    doSafeCall(LargeLinkClickTask(largeLink, view))
                }
                if (largeLink.fileId?.isNotEmpty() == true) {
                    // The play button is only ever made visible here, never hidden, and only when
                    // videoType is non-empty and not matched by NON_VIDEO_TYPE.
                    if (largeLink.videoType?.isNotEmpty() == true && !CommonUtils.isArrayPresentInType(StringConstants.NON_VIDEO_TYPE, largeLink.videoType)) {
                        linkViewBinding.videoPlayLargeBtn.visibility = View.VISIBLE
                    }
                    // The image request combines the app's current scope id with the file id.
                    val imgParams = bundleOf("scopeID" to AppController.getInstance().currentScopeId,
                        "fileId" to largeLink.fileId!!)
                    val productUrl = ConnectAPIHandler.linkImage(imgParams)
                    ApiUtils.setBitmapImage(
                        productUrl,
                        linkViewBinding.linkLargeImg,
                        -1,
                        -1,
                        false,
                        null
                    )
                    // This listener is set whenever a file id exists, but it opens YouTube only
                    // when videoId is non-null.
                    linkViewBinding.videoPlayLargeBtn.setOnClickListener {
                        if (largeLink?.videoId != null)
                            it.context.openYoutubeLinkl(largeLink?.videoId)
                    }
                }
            }
        }
        else this.view.visibility = View.GONE
    }
}
