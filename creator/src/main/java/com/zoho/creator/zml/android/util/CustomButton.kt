/*
 * A plain AppCompat button that also carries the IView type.
 */
package com.zoho.creator.zml.android.util

import android.content.Context
import androidx.appcompat.widget.AppCompatButton

class CustomButton(context: Context) : AppCompatButton(context), IView
