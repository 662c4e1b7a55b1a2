package com.zoho.zohopulse.adapter

import androidx.recyclerview.widget.RecyclerView

/** A comment list that redraws a comment once its translation arrives. */
interface CommentListAdapterListener {
    fun onTranslationUpdated(holder: RecyclerView.ViewHolder, childPosition: Int?)
}
