package com.zoho.creator.ui.base

import android.content.Context
import android.util.AttributeSet

/** The text box of a search condition that takes several values. */
class MultiSearchInputEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ZCCustomEditText(context, attrs)
