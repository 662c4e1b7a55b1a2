package com.zoho.creator.ui.page

import android.view.View
import com.zoho.creator.zml.android.util.CustomNestedScrollView

/** Shows the back-to-top button while a long page scrolls back up, and looks for AR markers in view. */
internal class BuildPageLayoutScrollListener(private val scrollView: CustomNestedScrollView, private val fragment: ZMLPageFragment) :
    CustomNestedScrollView.OnScrollListener {

    override fun onScrollChanged(left: Int, top: Int, oldLeft: Int, oldTop: Int) {
        fragment.setVisibilityForBackToTopLayout(top < oldTop && top > scrollView.height)
        fragment.checkAndStartARMarkerScanIfRequired()
    }
}

/** Looks for AR markers in view once the page has been laid out. */
internal class BuildPageLayoutLayoutChangeListener(private val pageView: View, private val fragment: ZMLPageFragment) :
    View.OnLayoutChangeListener {

    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        pageView.removeOnLayoutChangeListener(this)
        fragment.checkAndStartARMarkerScanIfRequired()
    }
}
