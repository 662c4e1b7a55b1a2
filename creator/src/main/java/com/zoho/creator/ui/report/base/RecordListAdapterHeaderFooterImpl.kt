/*
 * Supplies a record list's extra header and footer rows. The owning adapter reads headerCount and
 * footerCount to reserve positions, then calls createFooterView for an empty frame and
 * bindFooterView to fill it. The three footer flags are set independently, but there is only one
 * footer row, and bindFooterView shows just one thing in it: the retry row first, then load-more,
 * then the search button. The last bound frame is remembered so that a translation set later moves
 * it straight away. The stored translation is applied again on each bind, so a recycled footer
 * keeps its offset. Taps go to the screen through the Callback, except the search button, which
 * runs the search itself.
 */
package com.zoho.creator.ui.report.base

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerViewHeaderFooterHelper
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView

/**
 * The rows a record list shows around its records: an optional header view, and one footer that
 * is the load-more loader, the retry row after a failed page, or the app-wide search button.
 */
class RecordListAdapterHeaderFooterImpl @JvmOverloads constructor(
    private val context: Context,
    private val report: ZCReport,
    private val configuration: Configuration = Configuration()
) : CustomRecyclerViewHeaderFooterHelper {

    /** Told when the user taps the footer. */
    interface Callback {
        fun onLoadMoreLayoutClicked()

        fun onRetryLayoutClicked()
    }

    /** The search footer's padding, in dp. */
    class Configuration {
        var ziaFooterTopPadding = 0
            private set
        var ziaFooterBottomPadding = 0
            private set

        fun setZiaFooterTopPadding(padding: Int) {
            ziaFooterTopPadding = padding
        }

        fun setZiaFooterBottomPadding(padding: Int) {
            ziaFooterBottomPadding = padding
        }
    }

    private var loadMoreFooterEnabled = false
    private var networkErrorFooterEnabled = false
    private var ziaSearchBtnFooterEnabled = false
    /**
     * When false, load-more shows a tappable "more" label instead of a spinner, so the next page
     * waits for onLoadMoreLayoutClicked.
     */
    private var showLoaderForLoadMore = true
    private var headerView: View? = null
    private var callback: Callback? = null
    /**
     * Null until setLayoutParams is called; createFooterView then falls back to full width and
     * wrap-content height.
     */
    private var footerLayoutParams: RecyclerView.LayoutParams? = null
    private var footerTranslationX = 0
    /**
     * The frame most recently passed to bindFooterView, kept so that setTranslationXForFooter
     * reaches the visible footer without a rebind.
     */
    private var footerView: View? = null

    override fun isLoadMoreFooterEnabled() = loadMoreFooterEnabled

    override fun setLoadMoreFooterEnabled(enabled: Boolean) {
        loadMoreFooterEnabled = enabled
    }

    override fun isNetworkErrorFooterEnabled() = networkErrorFooterEnabled

    override fun setNetworkErrorFooterEnabled(enabled: Boolean) {
        networkErrorFooterEnabled = enabled
    }

    override fun isZiaSearchBtnFooterEnabled() = ziaSearchBtnFooterEnabled

    override fun setZiaSearchBtnFooterEnabled(enabled: Boolean) {
        ziaSearchBtnFooterEnabled = enabled
    }

    override fun getShowLoaderForLoadMore() = showLoaderForLoadMore

    override fun setShowLoaderForLoadMore(show: Boolean) {
        showLoaderForLoadMore = show
    }

    override fun setHeaderView(view: View?) {
        headerView = view
    }

    fun getHeaderView(): View? = headerView

    val headerCount: Int
        get() = if (headerView != null) 1 else 0

    /**
     * At most one footer row: with both the network error and load-more flags on, this is still 1,
     * and bindFooterView shows only the retry row.
     */
    val footerCount: Int
        get() = if (loadMoreFooterEnabled || networkErrorFooterEnabled || ziaSearchBtnFooterEnabled) 1 else 0

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /** The footer's size (a table's footer takes the screen's width, not the table's). */
    fun setLayoutParams(layoutParams: RecyclerView.LayoutParams) {
        footerLayoutParams = layoutParams
    }

    /** Keeps the footer in view while a wide table scrolls sideways. */
    fun setTranslationXForFooter(x: Int) {
        footerTranslationX = x
        // Null before the first bind; bindFooterView then applies the stored value.
        footerView?.translationX = x.toFloat()
    }

    /** A new, empty footer row; [bindFooterView] fills it. */
    fun createFooterView(parent: ViewGroup): View {
        val frame = FrameLayout(context)
        // Each frame gets its own copy of the stored params through the RecyclerView.LayoutParams
        // copy constructor, not the shared object.
        frame.layoutParams = footerLayoutParams?.let { RecyclerView.LayoutParams(it) }
            ?: RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return frame
    }

    /** Shows the loader, the retry row or the search button, as the flags say. */
    fun bindFooterView(view: View) {
        val frame = view as FrameLayout
        footerView = frame
        frame.translationX = footerTranslationX.toFloat()
        // A recycled frame may still hold the previous footer's child, so it is cleared before the
        // chosen content is added.
        frame.removeAllViews()
        val padding = ZCBaseUtil.dp2px(12, context)
        // Default 12 dp above and below; the search branch replaces it with the Configuration
        // values.
        frame.setPadding(0, padding, 0, padding)
        val center = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        // The first true flag wins; with no flag set, the frame stays empty but keeps its padding.
        when {
            networkErrorFooterEnabled -> {
                val retry = ZCCustomTextView(context)
                retry.id = R.id.retryTextView
                retry.text = context.getString(R.string.Retry)
                retry.setTextColor(ZCViewUtil.getLinkColor(context))
                retry.setOnClickListener { callback?.onRetryLayoutClicked() }
                frame.addView(retry, center)
            }
            loadMoreFooterEnabled -> {
                if (showLoaderForLoadMore) {
                    val progressBar = ProgressBar(context)
                    progressBar.id = R.id.progressBar
                    frame.addView(progressBar, center)
                } else {
                    val more = ZCCustomTextView(context)
                    more.text = context.getString(R.string.ui_label_more)
                    more.setOnClickListener { callback?.onLoadMoreLayoutClicked() }
                    frame.addView(more, center)
                }
            }
            ziaSearchBtnFooterEnabled -> {
                // The Configuration values are in dp and are converted with dp2px, like the
                // default padding.
                frame.setPadding(0, ZCBaseUtil.dp2px(configuration.ziaFooterTopPadding, context), 0,
                    ZCBaseUtil.dp2px(configuration.ziaFooterBottomPadding, context))
                val search = ZCCustomTextView(context)
                search.id = R.id.zia_search_button
                search.text = context.getString(R.string.ziasearch_searchacrossapps)
                search.background = ZCViewUtil.getZiaSearchButtonRipple(context, search)
                // Goes straight to the search with this report rather than through Callback.
                search.setOnClickListener { ZCViewUtil.doZiaSearch(report) }
                frame.addView(search, center)
            }
        }
    }
}
