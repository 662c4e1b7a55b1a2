package com.zoho.creator.ui.form.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * The choice list of a choice sheet. It scrolls inside the sheet: the sheet is dragged only once
 * the list is at its top.
 */
class BottomSheetChoiceListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ListView(context, attrs) {
    init {
        isNestedScrollingEnabled = true
    }
}
