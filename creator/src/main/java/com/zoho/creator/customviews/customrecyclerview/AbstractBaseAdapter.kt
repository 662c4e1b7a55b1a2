package com.zoho.creator.customviews.customrecyclerview

import androidx.recyclerview.widget.RecyclerView

/** The adapter every CustomRecyclerView takes (its layout managers and item touch rely on it). */
abstract class AbstractBaseAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    /** Section-based adapters have header rows that pin and take no swipe. */
    open fun isSectionBasedAdapter(): Boolean = false

    open fun isSectionHeader(position: Int): Boolean = false
}
