/*
 * Draws a fixed client-info drawable inline in a CustomTextView's text. It replaces ImageSpan's
 * own placement with a vertical offset worked out from the line bottom, the font descent and a 5dp
 * shift.
 */
package com.zoho.zohopulse.main.groups

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan

import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.Utils
import com.zoho.zohopulse.viewutils.CustomTextView

class ClientInfoImageSpan(val textview : CustomTextView, context: Context) : ImageSpan(context,R.drawable.client_info_icon) {

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {

        val b = getDrawable()

        // Saving first lets restore() undo the translate, so later text and spans on the same
        // canvas draw at their own positions.
        canvas.save()



        // Aligns the icon to the bottom of the line, shifted down by half the descent plus 5dp
        val transY = bottom - b.getBounds().bottom - paint.getFontMetricsInt().descent / 2 + Utils.int2dp(textview.getContext(), 5)


        canvas.translate(x, transY.toFloat())

        b.draw(canvas)

        canvas.restore()
    }


}
