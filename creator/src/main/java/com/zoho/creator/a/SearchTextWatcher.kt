package com.zoho.creator.a

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.zoho.creator.ui.base.SearchUIClientHelperImpl

/** Hands each change of the search text to the current search callback; the clear icon shows only over text. */
class SearchTextWatcher(private val closeIcon: TextView, private val searchUIClientHelper: SearchUIClientHelperImpl) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        closeIcon.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
        searchUIClientHelper.mSearchUICallback?.onTextChanged(s?.toString() ?: "")
    }
}
