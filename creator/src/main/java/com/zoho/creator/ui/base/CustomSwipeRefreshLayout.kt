/*
 * Plain SwipeRefreshLayout, open for subclassing, with @JvmOverloads constructors for Java and
 * XML.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

open class CustomSwipeRefreshLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs)
