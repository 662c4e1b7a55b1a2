package com.zoho.creator.customviews.customrecyclerview;

import android.view.View;

/**
 * The extra rows a list shows around its records: a header, and load-more, error or search footers.
 * Java, so that its callers reach each flag both as a property and through its setter.
 */
public interface CustomRecyclerViewHeaderFooterHelper {
    boolean isLoadMoreFooterEnabled();

    void setLoadMoreFooterEnabled(boolean enabled);

    boolean isNetworkErrorFooterEnabled();

    void setNetworkErrorFooterEnabled(boolean enabled);

    boolean isZiaSearchBtnFooterEnabled();

    void setZiaSearchBtnFooterEnabled(boolean enabled);

    boolean getShowLoaderForLoadMore();

    void setShowLoaderForLoadMore(boolean show);

    void setHeaderView(View view);
}
