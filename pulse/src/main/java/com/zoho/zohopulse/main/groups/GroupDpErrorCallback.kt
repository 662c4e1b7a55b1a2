/*
 * Handles a failed group picture load by hiding the CircularImageView and showing groupDpText as a
 * text avatar. Missing logo text and color are filled in from view tags on groupDpText. The values
 * are written back through the Ref.ObjectRef holders, so the caller holding the same refs sees
 * what was chosen.
 */
package com.zoho.zohopulse.main.groups

import android.view.View

import com.zoho.zohopulse.apiUtils.EmptyCallback
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.CommonUtils
import com.zoho.zohopulse.commonUtils.StringUtils
import com.zoho.zohopulse.commonUtils.Utils
import com.zoho.zohopulse.viewutils.CircularImageView
import com.zoho.zohopulse.viewutils.CustomTextView

import kotlin.jvm.internal.Ref

class GroupDpErrorCallback(private val logoValue:Ref.ObjectRef<String?>,
                           private val groupDpText: CustomTextView,
                           private val colorValue:Ref.ObjectRef<String?>,
                           private val circularImageView: CircularImageView):
    EmptyCallback {
    override fun onSuccess() {
    }

    /**
     * Tags are read in order: tag1 gives the logo text directly, and tag3 goes to
     * CommonUtils.getNameLogo only when neither the ref nor tag1 supplied one. Every tag present
     * must hold a String or the cast throws.
     */
    override fun onError() {
        if(logoValue.element == null &&
                groupDpText.getTag(R.id.tag1) != null){
            logoValue.element = groupDpText.getTag(R.id.tag1) as String
        }
        if (colorValue.element == null && groupDpText.getTag(
                R.id.tag2) != null
        ) {
            colorValue.element = groupDpText.getTag(R.id.tag2) as String
        }
        if (logoValue.element == null && groupDpText.getTag(
                R.id.tag3) != null
        ) {
            logoValue.element =
                CommonUtils.getNameLogo(groupDpText.getTag( R.id.tag3) as String)
        }
            // The views are swapped even when no logo text is found, leaving the text view showing
            // its current text and background.
            circularImageView.visibility = View.GONE
            groupDpText.visibility = View.VISIBLE
        if (!StringUtils.isEmpty(logoValue.element)) {
            groupDpText.text = logoValue.element

                // The color is kept without a leading hash, so "1a2b3c" becomes "#1a2b3c". Without
                // a color the accent color is used, and both branches draw a circle with a 2dp
                // white border.
                if (!StringUtils.isEmpty(colorValue.element)) {
                groupDpText.background = CommonUtils.customBackgroundDrawable(
                    "circle",
                    -1,
                    "#" + colorValue.element,
                    CommonUtils.getHtmlColorCodeFromColor(
                        groupDpText.context, R.color.white
                    ), Utils.int2dp(groupDpText.context, 2)
                )
            } else {
                groupDpText.background = CommonUtils.customBackgroundDrawable(
                    "circle",
                    -1,
                    CommonUtils.getHtmlColorCodeFromColor(
                        groupDpText.context, R.color.colorAccent
                    ),
                    CommonUtils.getHtmlColorCodeFromColor(groupDpText.context, R.color.white),
                    Utils.int2dp(
                        groupDpText.context, 2
                    )
                )
            }
        }
    }
}
