package com.zoho.zohopulse

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.zoho.zohopulse.client.R

/**
 * Base of the app's screens: a frame (`parentContainer`) that each screen inflates its layout
 * into, and the two snackbar helpers.
 */
open class ParentActivity : AppCompatActivity() {
    lateinit var parentContainer: ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.parent_layout)
        parentContainer = findViewById(R.id.parent_container)
    }

    /** A snackbar on [parent] in the given colours, with an icon before the text unless -1. */
    fun toastMsgSnackBar(context: Context?, message: String, parent: View, bgColorRes: Int, textColorRes: Int, iconRes: Int) {
        styled(Snackbar.make(parent, message, Snackbar.LENGTH_LONG), bgColorRes, textColorRes, iconRes).show()
    }

    /** A snackbar on the screen's container with an [action] button that runs [listener]. */
    fun toastMsgSnackBarWithClick(activity: Activity, action: String, message: String, listener: View.OnClickListener,
                                  bgColorRes: Int, textColorRes: Int, iconRes: Int) {
        val snackbar = Snackbar.make(parentContainer, message, Snackbar.LENGTH_INDEFINITE).setAction(action, listener)
        snackbar.setActionTextColor(ContextCompat.getColor(activity, textColorRes))
        styled(snackbar, bgColorRes, textColorRes, iconRes).show()
    }

    private fun styled(snackbar: Snackbar, bgColorRes: Int, textColorRes: Int, iconRes: Int): Snackbar {
        snackbar.view.setBackgroundColor(ContextCompat.getColor(this, bgColorRes))
        val text = snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        text.setTextColor(ContextCompat.getColor(this, textColorRes))
        if (iconRes != -1) {
            text.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
            text.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.snackbar_icon_padding)
        }
        return snackbar
    }
}
