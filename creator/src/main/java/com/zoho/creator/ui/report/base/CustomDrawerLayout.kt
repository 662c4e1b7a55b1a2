package com.zoho.creator.ui.report.base

import android.content.Context
import android.util.AttributeSet
import androidx.drawerlayout.widget.DrawerLayout

/** The table report's screen: its content, and the aggregate summary drawer the record count opens from the right. */
class CustomDrawerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : DrawerLayout(context, attrs)
