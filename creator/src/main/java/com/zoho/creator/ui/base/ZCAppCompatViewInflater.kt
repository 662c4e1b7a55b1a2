/*
 * View inflater that puts CustomLinearLayout and CustomRelativeLayout in place of plain
 * LinearLayout and RelativeLayout tags and leaves every other tag to AppCompat's default handling.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AppCompatViewInflater

@Suppress("RestrictedApi")
internal class ZCAppCompatViewInflater : AppCompatViewInflater() {

    override fun createView(context: Context, name: String, attrs: AttributeSet?): View? {
        // Matching uses the exact tag name, so fully qualified tags such as
        // android.widget.LinearLayout fall through to super.
        return when (name) {
            "LinearLayout" -> createLinearLayout(context, attrs)
            "RelativeLayout" -> createRelativeLayout(context, attrs)
            else -> super.createView(context, name, attrs)
        }
    }

    private fun createLinearLayout(context: Context?, attrs: AttributeSet?): View {
        return CustomLinearLayout(context, attrs)
    }

    private fun createRelativeLayout(context: Context?, attrs: AttributeSet?) : View {
        return CustomRelativeLayout(context, attrs)
    }
}
