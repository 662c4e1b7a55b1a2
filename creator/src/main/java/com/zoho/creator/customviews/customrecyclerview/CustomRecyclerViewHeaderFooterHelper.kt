package com.zoho.creator.customviews.customrecyclerview

import android.view.View

/** The extra rows a list shows around its records: a header, and load-more, error or search footers. */
interface CustomRecyclerViewHeaderFooterHelper {
    var isLoadMoreFooterEnabled: Boolean
    var isNetworkErrorFooterEnabled: Boolean
    var isZiaSearchBtnFooterEnabled: Boolean
    var showLoaderForLoadMore: Boolean

    fun setHeaderView(view: View?)
}
