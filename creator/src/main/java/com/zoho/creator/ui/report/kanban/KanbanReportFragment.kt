/*
 * Shows a kanban report as a ViewPager of column fragments with a TabLayout header that follows
 * it, and lets the user drag a card from one column to another. Report data enters through
 * performReportUpdate and updateUIAfterReportRefresh, which call buildKanbanViewPager to either
 * create a new KanbanPagerAdapter or patch the existing adapter's fragment list. A drag begins in
 * onStartDrag, which stores fromFragment, pins the source page in the adapter and shrinks the
 * current and neighbouring pages; DragModeTransformer keeps pages shrunk while the user swipes in
 * drag mode. Hovering over a tab highlights it, and KanbanTabViewHoverRunnable switches to that
 * page after a long hover. onDragEnd sets toFragment and reverses the animation, and
 * animateListForDrop either slides the drag bitmap into the target list or flings it off screen
 * and cancels. clearStoredDragAndDropState then resets the shared from/to state.
 */
package com.zoho.creator.ui.report.kanban

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.BaseInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ZCCustomFilter
import com.zoho.creator.framework.model.components.report.ZCKanbanColumn
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.common.observerEvent
import com.zoho.creator.ui.report.base.ReportFooterMenuLayoutBuilder
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.base.model.ReportUIAction

import java.util.ArrayList

class KanbanReportFragment : KanbanReportBaseFragment(), DragModeListener,
    ViewPager.OnPageChangeListener, KanbanTabViewHoverRunnable.TabViewHoverListener {

    /**
     * Root view inflated in getFragmentView. It is the same KanbanView instance as
     * kanbanFragmentView, so either name reaches the drag layer and the drag bitmap.
     */
    internal lateinit var kanbanView : KanbanView
    private lateinit var kanbanFragmentView : KanbanView
    /**
     * Stays null until buildKanbanViewPager runs with at least one column. The drag paths
     * dereference it with !!, so they rely on a pager having been built.
     */
    private var kanbanPagerAdapter : KanbanPagerAdapter? = null
    /**
     * Pixel width (120dp) that a card shrinks to over the header or the cancel area. The card
     * scale is this width divided by the card's measured width, e.g. 240px / 600px = 0.4.
     */
    private var minXScaleValueOfCard = 0
    private var minYScaleValueOfCard = 0
    /**
     * Created on the first tab hover and reused afterwards, with stopRunnable before each restart.
     */
    private var tabViewHoverRunnable : KanbanTabViewHoverRunnable? = null
    private var isOnline = false
    /**
     * Column where the drag started, set in onStartDrag. toFragment is the column shown when the
     * drag ends, set in onDragEnd. clearStoredDragAndDropState resets both to null.
     */
    private var fromFragment : KanbanColumnFragment? = null
    private var toFragment : KanbanColumnFragment? = null
    /**
     * Horizontal shift, in pixels, for each page of distance from the current page while in drag
     * mode. calculateDragModeValues sets it.
     */
    private var translateValue = 0f
    /**
     * A getter rather than a stored value, so it returns the current width after rotation.
     */
    private val screenWidth: Int
        get() = mActivity.resources.displayMetrics.widthPixels
    /**
     * Scale of each column's listContainer inside its shrunk page. After a revert it goes back to
     * 1, because calulateInnerScaleValues then gets an extra padding of 0.
     */
    private var innerXscale: Float = 1.0f
    private var innerYscale: Float = 1.0f
    /**
     * Horizontal page scale in drag mode. calculateDragModeValues recomputes it, so 0.8 only holds
     * until the first drag or configuration change.
     */
    private var zoomFactorX = 0.8f
    private val zoomFactorY = 0.9f
    private var themeColor = 0
    /**
     * Starts as a dp count and is replaced with the pixel value in getFragmentView. The same
     * applies to pageMargin.
     */
    private var previewPageSize = 18
    private var pageMargin = 15
    /**
     * Index of the tab under the dragged card, or -1 when no tab is hovered.
     */
    private var currentHoveredTabPosition = -1
    private var currentDragStartedPosition = -1
    private lateinit var kanbanTabContainer : View
    private lateinit var kanbanTabLayout : TabLayout
    private lateinit var kanbanViewPager : ViewPager
    private lateinit var footerMenuLayout : LinearLayout
    private lateinit var dragCancelView: ZCCustomTextView
    private lateinit var pagerContainer: View
    private lateinit var noCategoriesView: ZCCustomTextView
    private lateinit var footerMenuShadow: View

    companion object {

    }

    /**
     * Read by the hover runnable through TabViewHoverListener, and by onDragEnd and
     * onLongHoverOnTab.
     */
    override fun getCurrentHoveredTabPosition(): Int {
        return currentHoveredTabPosition
    }

    /**
     * Inflates the layout, caches child views and links the tabs to the pager. It also installs
     * the drag transformer and converts dp sizes to pixels. It must run before onViewCreated,
     * which uses these lateinit views.
     */
    override fun getFragmentView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View {
        mActivity.window.clearFlags(8388608)
        themeColor = ZCBaseUtil.getThemeColor(mActivity)
        kanbanView = inflater.inflate(R.layout.kanban_view_layout, container, false) as KanbanView
        kanbanFragmentView = kanbanView
        kanbanTabContainer = kanbanFragmentView.findViewById(R.id.kanban_tab_container)
        kanbanTabLayout = kanbanFragmentView.findViewById(R.id.kanban_tabLayout)
        kanbanViewPager = kanbanFragmentView.findViewById(R.id.kanbanviewpager)
        footerMenuLayout = kanbanFragmentView.findViewById(R.id.footer_menu_layout)
        dragCancelView = kanbanFragmentView.findViewById(R.id.drag_cancel_textview)
        pagerContainer = kanbanFragmentView.findViewById(R.id.kanban_tabLayout_container)
        noCategoriesView = kanbanFragmentView.findViewById(R.id.no_categories_available)
        footerMenuShadow = kanbanFragmentView.findViewById(R.id.footer_menu_shadow_view)
        // Close icon for the cancel label. It is placed at the start side: the right compound
        // drawable in RTL, the left one otherwise.
        val drawable = FontIconDrawable(mActivity, mActivity.getString(R.string.icon_close), 15, ContextCompat.getColor(mActivity,R.color.kanban_cancel_text_default_color))
        drawable.setPadding(0, 0, ZCBaseUtil.dp2px(8, mActivity), 0)
        if (ZCBaseUtil.isRTL(mActivity)) {
            dragCancelView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        } else {
            dragCancelView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        }
        kanbanTabLayout.isSmoothScrollingEnabled = true
        // When the adapter changes, TabLayout repopulates its tabs from the page titles. Custom
        // tab views are lost at that point, which is why setCustomViewForTabLayout runs after each
        // notifyDataSetChanged.
        kanbanTabLayout.setupWithViewPager(kanbanViewPager)
        kanbanViewPager.setPageTransformer(false, DragModeTransformer())
        // Keeps two pages attached on each side. The current page and its direct neighbours, which
        // runAnimationForDragAndDropMode touches, therefore normally have views.
        kanbanViewPager.offscreenPageLimit = 2
        kanbanViewPager.addOnPageChangeListener(this)
        // dp values converted to pixels for the current density, e.g. 44dp becomes 88px at density
        // 2.
        minXScaleValueOfCard = ZCBaseUtil.dp2px(120, mActivity)
        minYScaleValueOfCard = ZCBaseUtil.dp2px(44, mActivity)
        pageMargin = ZCBaseUtil.dp2px(15, mActivity)
        previewPageSize = ZCBaseUtil.dp2px(18, mActivity)
        return kanbanFragmentView
    }

    override fun getFragmentView(): View {
        return kanbanFragmentView
    }

    /**
     * Applies the theme colours and elevation from customProperties. It gives KanbanView the
     * header and the footer so it knows where the column header and the cancel area are.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isOnline = ZCBaseUtil.isNetworkAvailable(mActivity)
        kanbanTabContainer.setBackgroundColor(ZCBaseUtilKt.resolveColor(customProperties.tabBackgroundColor, mActivity))
        kanbanTabLayout.setBackgroundColor(ZCBaseUtilKt.resolveColor(customProperties.tabBackgroundColor, mActivity))
        kanbanTabLayout.setSelectedTabIndicatorColor(ZCBaseUtilKt.resolveColor(customProperties.tabIndicatorColor, mActivity))
        ViewCompat.setElevation(kanbanTabContainer, customProperties.tabLayoutElevation)
        kanbanView.setColumnHeaderView(kanbanTabContainer)
        kanbanView.setCancelDragLayout(footerMenuLayout)
    }

    override fun registerObservers(rootView: View) {
        super.registerObservers(rootView)
        with (viewModel) {
            // Both success and error results reconcile the adapter with the report's current
            // column list.
            columnLoadMoreEvent.observerEvent(viewLifecycleOwner) {
                if (it.status == ResourceStatus.SUCCESS || it.status == ResourceStatus.ERROR) {
                    kanbanPagerAdapter?.apply {
                        // Drops fragments whose column is no longer in the report, then tells each
                        // registered fragment that its fetch has finished.
                        notifyKanbanColumnLoadMore(this@KanbanReportFragment.viewModel.zcReport)
                        // While the flag is set, getItemPosition returns POSITION_NONE, so
                        // notifyDataSetChanged rebuilds every page. The flag is cleared in a post
                        // so that it stays true through the pass that queries item positions.
                        if(isNeedToClearFragments){
                            notifyDataSetChanged()
                            kanbanViewPager.post {
                                isNeedToClearFragments = false
                            }
                        }
                        // Tabs were repopulated by the data change, so titles, colours and counts
                        // are applied again.
                        setCustomViewForTabLayout()
                    }
                }
            }
        }
    }

    private fun getCurrentItem() : Int {
        return kanbanViewPager.currentItem
    }

    /**
     * Animates the current column and its neighbours into drag-and-drop mode, or back to the normal state.
     *
     * @param selectedViewForDrag the card view being dragged.
     * @param selectedKanbanColumnFragment the column the drag started from.
     * @param isRevertToOldState true to leave drag mode, false to enter it.
     * @param isViewDragAndDroppedOnTabLayout whether the card was dropped over the tab layout.
     * */
    @SuppressLint("Recycle")
    private fun runAnimationForDragAndDropMode(selectedViewForDrag: View, selectedKanbanColumnFragment: KanbanColumnFragment,
                                               isRevertToOldState : Boolean, isViewDragAndDroppedOnTabLayout : Boolean) {
        // Recomputed on every call so that drag mode uses the current screen width.
        calculateDragModeValues()
        var scaleValueForLayout = zoomFactorX
        var scaleValueForView = zoomFactorY
        val runnableDurationInsider = 250L
        // Gap of 13dp on each side between the shrunk page and its list, e.g. 26px * 2 = 52px at
        // density 2.
        var extraSize = (ZCBaseUtil.dp2px(13, mActivity) * 2).toFloat()
        var valueForSettingAlpha = 1.0f
        // A revert sets every target back to identity: scale 1, no extra gap, and the overlay
        // faded to alpha 0.
        if (isRevertToOldState) {
            valueForSettingAlpha = 0.0f
            scaleValueForLayout = 1.0f
            scaleValueForView = 1.0f
            extraSize = 0.0f
        }
        // Range covering the current page and its direct neighbours, clamped at the ends. With 3
        // columns, current 0 gives 0..1 and current 2 gives 1..2.
        val from = if (getCurrentItem() == 0) 0 else getCurrentItem() - 1
        val to = if (getCurrentItem() == kanbanPagerAdapter!!.count - 1) getCurrentItem() else getCurrentItem() + 1
        (from..to).forEach { i ->
            val registeredFragment = kanbanPagerAdapter!!.getRegisteredFragment(i)
            val fragmentView = registeredFragment.view as ViewGroup?
            if (fragmentView != null) {
                // One-time work runs on the iteration for from, and only if that page currently
                // has a view.
                if (i == from) {
                    if (isRevertToOldState) {
                        // Runs before the inner scales reset, while the list views still carry
                        // their drag-mode scale, because animateListForDrop reads the actual
                        // scaleX and scaleY of listContainer.
                        animateListForDrop(selectedViewForDrag, kanbanView, isViewDragAndDroppedOnTabLayout)
                        calulateInnerScaleValues(scaleValueForLayout, scaleValueForView, extraSize)
                    } else {
                        // Inner scales are computed before startViewDrag, so getDragViewScaleX and
                        // getDragViewScaleY already return drag-mode values during that call.
                        calulateInnerScaleValues(scaleValueForLayout, scaleValueForView, extraSize)
                        currentDragStartedPosition = getCurrentItem()
                        kanbanView.startViewDrag(this,selectedViewForDrag, selectedKanbanColumnFragment, viewModel.zcReport.isPadding)
                    }
                }
                // Neighbour pages: the list scale is set at once, and the page scale and
                // translation are animated.
                if (i != getCurrentItem()) {
                    // An overlay that is partly visible snaps to fully opaque before animating.
                    // One at exactly 0 stays at 0 and fades from there.
                    if (registeredFragment.dragLayerChild.alpha != 0.0f) {
                        registeredFragment.dragLayerChild.alpha = 1.0f
                    }
                    registeredFragment.listContainer.scaleX = innerXscale
                    registeredFragment.listContainer.scaleY = innerYscale
                    val scaleXValueHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, scaleValueForLayout)
                    val scaleYValueHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleValueForView)
                    // Pulls each neighbour toward the current page. With current 2 and
                    // translateValue 102, page 1 moves +102 and page 3 moves -102. On revert the
                    // target is 0.
                    val translationValueHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, if (isRevertToOldState) 0.0f else (getCurrentItem() - i) * translateValue)
                    var interpolator : BaseInterpolator = AccelerateInterpolator(1f)
                    if (isRevertToOldState) {
                        interpolator = DecelerateInterpolator(1f)
                    }
                    ObjectAnimator.ofPropertyValuesHolder(fragmentView, scaleXValueHolder, scaleYValueHolder, translationValueHolder)
                        .setDuration(runnableDurationInsider)
                        .start()
                    registeredFragment.dragLayerChild.animate()
                        .alpha(valueForSettingAlpha)
                        .setInterpolator(interpolator)
                        .setDuration(runnableDurationInsider)
                        .start()
                } else {
                    // Current page: the list and the overlay are animated, and on revert the empty
                    // and progress states are hidden.
                    var interpolatorForInsideList : BaseInterpolator = AccelerateInterpolator(1.4f)
                    if (isRevertToOldState) {
                        interpolatorForInsideList = DecelerateInterpolator(1.4f)
                        registeredFragment.noRecordsView.visibility = View.GONE
                        registeredFragment.progressView.visibility = View.GONE
                    }
                    registeredFragment.dragHereTextView.visibility = View.GONE
                    registeredFragment.listContainer.animate()
                        .setDuration(runnableDurationInsider)
                        .scaleY(innerYscale)
                        .scaleX(innerXscale)
                        .start()
                    registeredFragment.dragLayerChild.animate()
                        .alpha(valueForSettingAlpha)
                        .setInterpolator(interpolatorForInsideList)
                        .setDuration(runnableDurationInsider)
                        .start()
                    // After the current page settles back, both drop fragments are reset. The
                    // target page's leftover translation is cleared here.
                    ViewCompat.animate(fragmentView).setDuration(runnableDurationInsider)
                        .scaleX(scaleValueForLayout).scaleY(scaleValueForView).withEndAction {
                            if (isRevertToOldState) {
                                fromFragment?.resetToOldState()
                                toFragment?.also {
                                    it.resetToOldState()
                                    it.view?.translationX = 0f
                                }
                            }
                        }
                        .start()
                }
            }
        }
    }

    /**
     * Sets the inner list scale so that the scaled list leaves extraPadding inside the scaled
     * page. This works out to 1 - p/W, or 1 - p/(2W) for padded reports. Example: W=1000 and p=52
     * give 0.948, or 0.974 when padded. Height: H=1600 gives 1 - 52/1600 = 0.9675. With p=0 both
     * scales are 1.
     */
    private fun calulateInnerScaleValues(outerXScale : Float, outerYScale : Float, extraPadding : Float) {
        val totalWidth = kanbanViewPager.measuredWidth * outerXScale
        val outerMeasuredWidth = if (viewModel.zcReport.isPadding) totalWidth - (extraPadding / 2) * outerXScale else totalWidth - extraPadding * outerXScale
        innerXscale = outerMeasuredWidth / totalWidth

        val totalHeight = kanbanViewPager.measuredHeight * outerYScale
        val outerMeasuredHeight = totalHeight - (extraPadding * outerYScale)
        innerYscale = outerMeasuredHeight / totalHeight
    }

    /**
     * zoomFactorX leaves a preview strip plus a margin on both sides. Example: at 1080px with
     * preview 36 and margin 30, (1080 - 132) / 1080 ≈ 0.878. translateValue is 2*36 + 30 = 102
     * when padded, and 2*36 + 60 = 132 otherwise.
     */
    private fun calculateDragModeValues() {
        zoomFactorX = (screenWidth - (previewPageSize + pageMargin) * 2).toFloat() / screenWidth
        val translatePaddingFor: Int = if (viewModel.zcReport.isPadding) {
            previewPageSize * 2 + pageMargin
        } else {
            previewPageSize * 2 + pageMargin * 2
        }
        translateValue = (translatePaddingFor).toFloat()
    }

    /**
     * Moves the pager by the given number of columns only if the target index exists, and returns
     * whether it moved. Example: from column 0, -1 returns false.
     */
    override fun autoScrollByColumn(indexToBeMoved : Int) : Boolean {
        return if((kanbanViewPager.currentItem + indexToBeMoved) >= 0 && (kanbanViewPager.currentItem + indexToBeMoved) < kanbanPagerAdapter!!.count) {
            kanbanViewPager.setCurrentItem(kanbanViewPager.currentItem + indexToBeMoved, true)
            true
        } else false
    }

    /**
     * Scrolls the tab strip only if there is room in that direction. The maximum scroll is the
     * strip child's width minus the visible width. It returns false at the matching edge.
     */
    override fun autoScroll(scrollBy: Int): Boolean {
        val horizontalScrollViewWidth = kanbanTabLayout.width - kanbanTabLayout.paddingRight - kanbanTabLayout.paddingLeft
        val relativeLayoutWidth = kanbanTabLayout.getChildAt(0).width
        return if (scrollBy < 0 && kanbanTabLayout.scrollX > 0) {
            kanbanTabLayout.smoothScrollBy(scrollBy, 0)
            true
        } else if (scrollBy > 0 && (kanbanTabLayout.scrollX < relativeLayoutWidth - horizontalScrollViewWidth)) {
            kanbanTabLayout.smoothScrollBy(scrollBy, 0)
            true
        } else {
            false
        }
    }

    /**
     * Product of the page zoom and the list scale, which is the overall scale of a card inside a
     * shrunk column, e.g. 0.878 * 0.948 ≈ 0.832.
     */
    override fun getDragViewScaleX(): Float {
        return zoomFactorX * innerXscale;
    }

    override fun getDragViewScaleY(): Float {
        return zoomFactorY * innerYscale;
    }

    /**
     * Expects the card's first child to be a FrameLayout whose foreground is a TransitionDrawable,
     * otherwise the casts throw. Entering the cancel area shrinks the card, dims the label and
     * starts the foreground transition. Leaving it reverses all three.
     */
    override fun onUserTryToCancelEvent(canCancelEvent: Boolean, dragedView: CardView) {
        val parentLayout = dragedView.getChildAt(0) as FrameLayout
        val foreground = parentLayout.foreground as TransitionDrawable
        if (canCancelEvent) {
            // A uniform scale is derived from the width alone and applied to both axes.
            val minYScaleValue = minXScaleValueOfCard.toFloat() / dragedView.measuredWidth.toFloat()
            dragedView.animate().scaleX(minYScaleValue).scaleY(minYScaleValue)
                .setDuration(150L).start()
            dragCancelView.animate().alpha(0.45f).setDuration(150).start()
            foreground.startTransition(150)
        } else {
            dragedView.animate().scaleX(getDragViewScaleX()).scaleY(getDragViewScaleY())
                .setDuration(225).start()
            dragCancelView.animate().alpha(1f).setDuration(150).start()
            foreground.reverseTransition(150)
        }
    }

    /**
     * Moving onto the header shrinks the card the same way. Moving back over the pager restores
     * the drag scale and clears all tab highlights.
     */
    override fun onTransitionBtwHeaderAndPager(isCardAtCenter: Boolean,dragedView: CardView) {
        val parentLayout = dragedView.getChildAt(0) as FrameLayout
        val foreground = parentLayout.foreground as TransitionDrawable
        if (isCardAtCenter) {
            val minYScaleValue = minXScaleValueOfCard.toFloat() / dragedView.measuredWidth.toFloat()
            dragedView.animate().scaleX(minYScaleValue).scaleY(minYScaleValue).setDuration(225).start()
            foreground.startTransition(150)
        } else {
            dragedView.animate().scaleX(getDragViewScaleX()).scaleY(getDragViewScaleY()).setDuration(225).start()
            foreground.reverseTransition(150)
            resetTabLayoutSelectors()
        }
    }

    /**
     * Clears the hover index and restores the default selector on each tab's parent view. The !!
     * on customView requires setCustomViewForTabLayout to have run for every tab.
     */
    private fun resetTabLayoutSelectors() {
        currentHoveredTabPosition = -1
        with(kanbanTabLayout) {
            (0 until tabCount).forEach {
                val tabParent = getTabAt(it)!!.customView!!.parent
                if (tabParent is View) {
                    tabParent.background = ContextCompat.getDrawable(mActivity, R.drawable.kanban_tab_layout_selector)
                }
            }
        }
    }

    /**
     * In edge-scroll mode the highlights are cleared only while the strip is between its two ends.
     * Otherwise the method finds the tab under the finger and highlights it.
     */
    override fun onDragHoverOnHeader(packageXPosition: Float, scrollOnEdge: Boolean, event : MotionEvent) {
        if (scrollOnEdge) {
            val horizontalScrollViewWidth = kanbanTabLayout.width - kanbanTabLayout.paddingRight - kanbanTabLayout.paddingLeft
            val relativeLayoutWidth = kanbanTabLayout.getChildAt(0).width
            if (kanbanTabLayout.scrollX > 0 && (kanbanTabLayout.scrollX < relativeLayoutWidth - horizontalScrollViewWidth)) {
                resetTabLayoutSelectors()
            }

        } else {
            with(kanbanTabLayout) {
                // Converts the finger x into strip coordinates by adding the scroll offset.
                // Example: x 100 at scroll 300 gives 400, which matches a tab spanning 350 to 500.
                val tabPackagePositionX = (packageXPosition + scrollX).toInt()
                (0 until tabCount).forEach {
                    val relativeLayoutTab = getTabAt(it)?.customView?.parent
                    if (relativeLayoutTab is View) {
                        if (relativeLayoutTab.x <= tabPackagePositionX && (relativeLayoutTab.x + relativeLayoutTab.width >= tabPackagePositionX)) {
                            // The hover timer restarts only when the hovered tab changes, so a
                            // long hover counts from the moment the tab was first entered.
                            if (getCurrentHoveredTabPosition() != it) {
                                relativeLayoutTab.background = ContextCompat.getDrawable(mActivity, R.drawable.kanban_header_hover_drawable)
                                currentHoveredTabPosition = it
                                if (tabViewHoverRunnable == null) {
                                    tabViewHoverRunnable = KanbanTabViewHoverRunnable(this@KanbanReportFragment)
                                } else {
                                    tabViewHoverRunnable!!.stopRunnable()
                                }
                                tabViewHoverRunnable!!.startRunnable(getCurrentHoveredTabPosition())
                            }
                        } else {
                            // Every tab not under the finger goes back to the default selector.
                            relativeLayoutTab.background = ContextCompat.getDrawable(mActivity, R.drawable.kanban_tab_layout_selector)
                        }
                    }
                }
            }
        }
    }

    /**
     * A drop over the tab layout returns to the page where the drag started, which was stored at
     * drag start. Otherwise the pager jumps to the hovered tab if one is valid. toFragment is the
     * page that is current after this.
     */
    override fun onDragEnd(selectedViewForDrag: View, dragBitmapParentView : KanbanView, kanbanColumnFragmentTouched: KanbanColumnFragment, isDropOverTabLayout : Boolean) {
        val kanbanPagerAdapter = this.kanbanPagerAdapter!!
        if (isDropOverTabLayout) {
            kanbanViewPager.setCurrentItem(kanbanPagerAdapter.currentSelectedPositionForDragAndDrop, false)
        } else if (getCurrentHoveredTabPosition() >= 0 && getCurrentHoveredTabPosition() < kanbanPagerAdapter.count) {
            kanbanViewPager.setCurrentItem(getCurrentHoveredTabPosition(), false)
            resetTabLayoutSelectors()
        }
        // getItem returns the stored fragment instance, so this is the live page fragment and not
        // a new one.
        toFragment = kanbanPagerAdapter.getItem(getCurrentItem()) as KanbanColumnFragment
        runAnimationForDragAndDropMode(selectedViewForDrag, kanbanColumnFragmentTouched, true, isDropOverTabLayout)
        updateStateOfClickableViews(true)
        updateFooterMenuLayoutInDragMode(false)
        // Unpins the source page so that destroyItem can release it again.
        kanbanPagerAdapter.currentSelectedPositionForDragAndDrop = -1
        // Gives touch interception back to the parents that onStartDrag blocked.
        kanbanFragmentView.parent?.requestDisallowInterceptTouchEvent(false)
        embeddableTouchActionHelper?.requestParentToDisallowInterceptTouchEvent(false)
    }

    /**
     * Cancel path: the source column restores the record, both columns reset, the original card
     * becomes visible again, and the drag bitmap is removed before the shared state is cleared.
     */
    internal fun onFinishOfDragEventCancelled(selectedViewForDrag : View, dragBitmapParentView : KanbanView) {
        fromFragment?.updateRecordOnDrop(false, true, null, -1)
        toFragment?.resetToOldState()
        fromFragment?.resetToOldState()
        selectedViewForDrag.visibility = View.VISIBLE
        dragBitmapParentView.hideDragBitmap()
        dragBitmapParentView.clearObjects()
        clearStoredDragAndDropState()
        kanbanView.setDragState(KanbanView.DragState.DRAG_ENDED)
    }

    /**
     * Returns early unless both the source and the target fragment are set.
     */
    private fun animateListForDrop(selectedViewForDrag: View, dragBitmapParentView: KanbanView, isAtleastDroppedOverTabLayout : Boolean) {
        if (toFragment == null || fromFragment == null) {
            return
        }
        // The same column is detected by comparing the zcKanbanColumn objects with ==.
        val isTheSameColumn = toFragment?.zcKanbanColumn == fromFragment?.zcKanbanColumn
        // The card slides into the list if it was dropped off the tabs onto a column that allows
        // drops, or if it is back in its own column. Every other case flings it away.
        if ((!isAtleastDroppedOverTabLayout && toFragment!!.zcKanbanColumn.isDropAllowed) || isTheSameColumn) {
            var xPosOfViewToBePlacedOn = 0
            var yPosOfViewToBePlacedOn = 0
            var positionOfVisibleReplacedCard = -1
            var dragBitmapToBeDropped = false
            (0 until toFragment!!.recyclerView.childCount).forEach {
                val childView = toFragment!!.recyclerView.getChildAt(it)
                val adapterPosition = toFragment!!.recyclerView.getChildAdapterPosition(childView)
                // Skips unbound rows. In the same column it skips every row except the dragged
                // record's position. In another column it skips rows that are partly scrolled
                // above the top.
                if (adapterPosition == -1 || (isTheSameColumn && adapterPosition != fromFragment!!.draggedRecordPositon) || (!isTheSameColumn && childView.top < 0)) {
                    return@forEach
                }
                // The first row that qualifies gives the landing spot. In another column every
                // qualifying row, including this first one, then slides down to make room.
                if (positionOfVisibleReplacedCard < 0) {
                    dragBitmapToBeDropped = true
                    val cardLocation = intArrayOf(0,0)
                    if (viewModel.zcReport.isPadding) {
                        // For padded reports the inner swipemenu_parent is measured instead of the
                        // whole row, so the outer card margin is left out.
                        childView.findViewById<View>(R.id.swipemenu_parent).getLocationInWindow(cardLocation)
                    } else {
                        childView.getLocationInWindow(cardLocation)
                    }
                    val fragmentView = toFragment?.view as ViewGroup
                    val fragmentListContainer = toFragment?.listContainer!!
                    val parentOffsetRect = Rect()
                    // Page and list sizes after both scales. Both scale about their centre, which
                    // is why half of the size lost is subtracted below.
                    val parentOuterWidth = (fragmentView.width * fragmentView.scaleX) * fragmentListContainer.scaleX
                    val parentOuterHeight = (fragmentView.height * fragmentView.scaleY) * fragmentListContainer.scaleY
                    val kanbanViewWindowLocation = intArrayOf(0, 0)
                    kanbanView.getLocationInWindow(kanbanViewWindowLocation)
                    kanbanView.offsetDescendantRectToMyCoords(fragmentListContainer, parentOffsetRect)
                    val betweenViewsAndLayoutsxPos = (cardLocation[0] - kanbanViewWindowLocation[0]).toFloat()
                    val betweenViewsAndLayoutsyPos = cardLocation[1] - kanbanViewWindowLocation[1]
                    //calculated the difference between dragview and the position of the dragged view over the header.
                    //while considering the header is not taking full screen and the scale value for the pager.
                    val xPosFromLeftSideOfScreen = (betweenViewsAndLayoutsxPos - ((fragmentView.width - parentOuterWidth)/2)).toInt() - parentOffsetRect.left
                    val outsideScaledValue = parentOuterWidth / fragmentView.width
                    val outsideScaledValueOfYpos = parentOuterHeight / fragmentView.height
                    val yPosFromTopOfScreen = ((betweenViewsAndLayoutsyPos - ((fragmentView.height - parentOuterHeight)/2)).toInt() - parentOffsetRect.top)
                    xPosOfViewToBePlacedOn = (xPosFromLeftSideOfScreen / outsideScaledValue).toInt() + parentOffsetRect.left
                    yPosOfViewToBePlacedOn = (yPosFromTopOfScreen / outsideScaledValueOfYpos).toInt() + parentOffsetRect.top
                    positionOfVisibleReplacedCard = adapterPosition
                    // In the same column, no other row moves.
                    if (isTheSameColumn) {
                        return@forEach
                    }
                }
                // Vertical gap between cards: for padded reports the theme margins and paddings in
                // dp, otherwise the list divider height.
                val yMarginOfCard = if (viewModel.zcReport.isPadding) {
                    ZCBaseUtil.dp2px(ZCTheme.recordListingCardViewBottomMargin + ZCTheme.recordListingCardViewTopMargin + ZCTheme.recordListingCellPaddingBottom + ZCTheme.recordListingCellPaddingTop,mActivity)
                } else {
                    toFragment!!.dividerHeight
                }
                // Each pushed row moves down by the drag bitmap's height plus one gap.
                val yPosViewToBeAnimated = dragBitmapParentView.dragBitmapView.measuredHeight + yMarginOfCard
                childView.animate().setDuration(200).translationY(yPosViewToBeAnimated.toFloat()).start()
            }

            // No visible row qualified, e.g. an empty list. The card lands at the top at position
            // 0, with theme margins when padded, shifted by the list container's top offset.
            if (!dragBitmapToBeDropped) {
                val offsetRect = Rect()
                kanbanView.offsetDescendantRectToMyCoords(toFragment?.listContainer, offsetRect)
                positionOfVisibleReplacedCard = 0
                if (viewModel.zcReport.isPadding) {
                    xPosOfViewToBePlacedOn = ZCBaseUtil.dp2px(ZCTheme.recordListingCardViewLeftMargin + ZCTheme.recordListingCellPaddingLeft,mActivity)
                    yPosOfViewToBePlacedOn = ZCBaseUtil.dp2px(ZCTheme.recordListingCardViewTopMargin + ZCTheme.recordListingWidthBetweenTitlebarToListview,mActivity)
                }
                yPosOfViewToBePlacedOn += offsetRect.top
            }

            // The bitmap animates to the spot at full scale. AnimateListForDropEndAction gets the
            // computed position and both fragments to finish the drop.
            ViewCompat.animate(kanbanView.dragBitmapView).translationX(xPosOfViewToBePlacedOn.toFloat()).translationY(yPosOfViewToBePlacedOn.toFloat()).scaleX(1f).scaleY(1f).setDuration(300)
                .withEndAction(AnimateListForDropEndAction(isAtleastDroppedOverTabLayout, this, selectedViewForDrag, dragBitmapParentView, isTheSameColumn, toFragment!!, fromFragment!!, positionOfVisibleReplacedCard)).start()

        } else {
            // Fling path: over the tabs the bitmap is hidden immediately. Otherwise it flies off
            // screen, to the left if the target column lies to the right of the source, and the
            // drag is then cancelled.
            if (isAtleastDroppedOverTabLayout) {
                dragBitmapParentView.hideDragBitmap()
            }
            val translationX: Float = if (toFragment!!.columnPosition > fromFragment!!.columnPosition) {
                -screenWidth.toFloat()
            } else {
                screenWidth.toFloat()
            }
            ViewCompat.animate(dragBitmapParentView.dragBitmapView).setDuration(250).translationX(translationX)
                .withEndAction {
                    onFinishOfDragEventCancelled(selectedViewForDrag, dragBitmapParentView)
                }
                .start()
        }
    }

    /**
     * Screen width changes on rotation, so the drag-mode zoom and translation are recomputed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        calculateDragModeValues()
    }

    /**
     * Rebuilds the report chrome: the empty message, the custom filter bar, the footer menu and
     * the record count. It then builds a new pager and re-enables actions.
     */
    override fun performReportUpdate(zcReport: ZCReport, zcComponent: ZCComponent) {
        noCategoriesView.text = ZCViewUtil.getMessage(mActivity,zcReport,R.string.commonerror_norecords)
        if (zcReport.customFilters.isNotEmpty() && !zcReport.isShowingOfflineView) {
            // Picking a filter stores it on the report and refreshes with actionID 10.
            // updateUIAfterReportRefresh treats that id as a reload, which jumps the pager back to
            // the first column.
            fragmentContainerUIBuilderImpl?.setCustomFilterView(zcReport) { filter: ZCCustomFilter? ->
                zcReport.selectedCustomFilter = filter
                val defaultAsyncProperties = getDefaultAsyncProperties()
                defaultAsyncProperties.actionID = 10
                defaultAsyncProperties.loaderType = 999
                initiateReportRefresh(defaultAsyncProperties)
            }
        } else {
            fragmentContainerUIBuilderImpl?.removeCustomFilterView(zcReport)
        }
        // The footer builder is recreated on each report update and kept in
        // reportFooterMenuLayoutBuilder for later refreshes. Tapping the record count opens the
        // aggregate summary.
        val footerMenuLayoutBuilder = ReportFooterMenuLayoutBuilder(mActivity, zcComponent, zcReport,
            zcReport.headerMenuAction, reportActionHandler, footerMenuLayout,
            object : ReportFooterMenuLayoutBuilder.Helper {
                override fun onRecordCountLayoutClicked() {
                    this@KanbanReportFragment.reportActionHandler.executeAction(ReportUIAction.VIEW_AGGREGATE_SUMMARY) { }
                }
            })
        footerMenuLayoutBuilder.initialize()
        footerMenuLayoutBuilder.buildFromRecordAction()
        reportFooterMenuLayoutBuilder = footerMenuLayoutBuilder
        // A new count is not requested while one is still loading; only the loading animation is
        // shown.
        if (viewModel.recordCountLiveData.value?.status == ResourceStatus.LOADING) {
            footerMenuLayoutBuilder.initiateRecordCountLoadAnimation()
        } else {
            viewModel.fetchRecordCount()
        }
        // isDirectUpdate is false, so this path creates a new adapter.
        buildKanbanViewPager(zcReport, false, false)
        footerMenuLayout.visibility = View.VISIBLE
        if (customProperties.isFooterShadowEnabled) {
            footerMenuShadow.visibility = View.VISIBLE
        } else {
            footerMenuShadow.visibility = View.GONE
        }
        footerMenuLayoutBuilder.refreshLayout()
        enableActions()
        onReportUpdated()
    }

    /**
     * With columns present, a direct update on an existing adapter patches its fragment list in
     * place. Otherwise the old fragments are removed and a new adapter with one fragment per
     * column is created. With no columns, the empty message is shown and the pager is hidden, and
     * the adapter is left as it is.
     */
    private fun buildKanbanViewPager(zcReport: ZCReport, isDirectUpdate: Boolean,isReloadAction: Boolean = false) {
        val kanbanColumnList = zcReport.kanbanColumns
        if (kanbanColumnList.isNotEmpty()) {
            if (kanbanPagerAdapter != null && isDirectUpdate) {
                kanbanPagerAdapter?.apply {
                    notifyKanbanColumnChangesToFragments(zcReport.kanbanColumns)
                    notifyDataSetChanged()
                    if(isNeedToClearFragments){
                        kanbanViewPager.post {
                            isNeedToClearFragments = false
                        }
                    }
                    setCustomViewForTabLayout()
                    // A reload returns to column 0. In both cases the report's current column is
                    // synced with the pager.
                    if (isReloadAction) {
                        kanbanViewPager.setCurrentItem(0, false)
                    }
                    zcReport.currentKanbanColumn = kanbanViewPager.currentItem
                }
            } else {
                // Padded reports use no page margin, and other reports use the pixel pageMargin.
                if (zcReport.isPadding) {
                    kanbanViewPager.pageMargin = 0
                } else {
                    kanbanViewPager.pageMargin = pageMargin
                }
                kanbanPagerAdapter?.apply {
                    // The previous adapter's fragments are removed from childFragmentManager and
                    // committed immediately, before the new adapter is attached.
                    clearFragments()
                }
                val kanbanFragments: MutableList<KanbanColumnFragment> = ArrayList()
                (kanbanColumnList.indices).forEach {
                    val kanbanColumnFragment = KanbanColumnFragment()
                    // Each fragment receives its column and its index, which is used later as
                    // columnPosition.
                    kanbanColumnFragment.setKanbanColumnData(kanbanColumnList[it], it)
                    kanbanFragments.add(kanbanColumnFragment)
                }
                kanbanPagerAdapter = KanbanPagerAdapter(childFragmentManager, kanbanFragments)
                kanbanViewPager.adapter = kanbanPagerAdapter
                setCustomViewForTabLayout()
                zcReport.currentKanbanColumn = 0
                noCategoriesView.visibility = View.GONE
                pagerContainer.visibility = View.VISIBLE
            }
        } else {
            noCategoriesView.visibility = View.VISIBLE
            pagerContainer.visibility = View.GONE
        }
    }

    /**
     * actionId 10 is the reload action set by the custom filter callback.
     */
    override fun updateUIAfterReportRefresh(zcReport: ZCReport,actionId:Int) {
        buildKanbanViewPager(zcReport, true, actionId == 10)
        afterRecordsUpdated()
    }

    private fun afterRecordsUpdated(){
        reportFooterMenuLayoutBuilder?.refreshLayout()
        if (viewModel.recordCountLiveData.value?.status == ResourceStatus.LOADING) {
            reportFooterMenuLayoutBuilder?.initiateRecordCountLoadAnimation()
        } else {
            viewModel.fetchRecordCount()
        }
        enableActions()
    }

    /**
     * Base properties for a report reload. Callers may set actionID and loaderType on the result.
     */
    fun getDefaultAsyncProperties(): AsyncProperties = asyncProperties(viewModel) {
            executable = ReloadReportExecutable()
            successExecutable = ReloadReportSuccessExecutable()
    }

    /**
     * On failure, the source column gets back the record that now sits at the target's dropped
     * position, and then the target rolls back. On success, the pager is patched from the report.
     * Both paths then clear the drag state and refresh the footer.
     */
    override fun onDroppedRecordUpdateCompleted(isDropFailed: Boolean) {
        kanbanView.setDragRecordUpdating(false)
        if (isDropFailed) {
            toFragment?.also {
                // The record is read from the target column before the target's own rollback runs.
                fromFragment?.updateStateOnDropFailed(false,it.zcKanbanColumn.records[it.droppedRecordPosition] as ZCRecord)
                it.updateStateOnDropFailed(true,null)
            }
        } else {
            buildKanbanViewPager(viewModel.zcReport, true, false)
        }
        clearStoredDragAndDropState()
        afterRecordsUpdated()
    }

    /**
     * Ends the drag state in KanbanView and clears the stored fragments. It also clears the
     * report's from/to column pointers and the source column's selected record.
     */
    internal fun clearStoredDragAndDropState() {
        kanbanView.setDragState(KanbanView.DragState.DRAG_ENDED)
        currentDragStartedPosition = -1
        fromFragment = null
        toFragment = null
        val zcReport = viewModel.zcReport
        zcReport.fromKanbanColumnForUpdate?.setSelectedRecordForUpdate(null)
        zcReport.toKanbanColumnForUpdate = null
        zcReport.fromKanbanColumnForUpdate = null
    }


    override fun canStartDrag(): Boolean {
        return true
    }

    /**
     * Blocks parent touch interception and disables the toolbar and footer. It hides the touched
     * card, since the drag bitmap stands in for it, and pins the current page before the drag-mode
     * animation starts.
     */
    override fun onStartDrag(touchedView: View, selectedKanbanColumnFragment: KanbanColumnFragment) {
        kanbanFragmentView.parent?.requestDisallowInterceptTouchEvent(true)
        embeddableTouchActionHelper?.requestParentToDisallowInterceptTouchEvent(true)
        currentHoveredTabPosition = -1
        updateStateOfClickableViews(false)
        touchedView.visibility = View.INVISIBLE
        fromFragment = selectedKanbanColumnFragment
        kanbanPagerAdapter?.also {
            it.currentSelectedPositionForDragAndDrop = kanbanViewPager.currentItem
        }
        runAnimationForDragAndDropMode(touchedView,selectedKanbanColumnFragment,false, false)
        updateFooterMenuLayoutInDragMode(true)
    }

    /**
     * Fades the cancel bar in from 0, or fades it out and sets it to GONE only after the fade
     * ends.
     */
    private fun updateFooterMenuLayoutInDragMode(updateView : Boolean) {
        val v = kanbanFragmentView.findViewById<View>(R.id.drag_cancel_layout)
        if (updateView) {
            v.visibility = View.VISIBLE
            val textColor = ContextCompat.getColor(mActivity, R.color.kanban_cancel_text_default_color)
            dragCancelView.setTextColor(textColor)
            dragCancelView.alpha = 1.0f
            v.alpha = 0.0f
            v.animate().alpha(1.0f).setDuration(225).start()
        } else {
            ViewCompat.animate(v).alpha(0f).withEndAction {
                v.visibility = View.GONE
            }.setDuration(225).start()
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Keeps the report's current column in step with the page the user is on.
     */
    override fun onPageSelected(position: Int) {
        viewModel.zcReport.currentKanbanColumn = position
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, forceReload: Boolean) {
    }

    private fun setCustomViewForTabLayout() {
        setCustomViewForTabLayout(0,kanbanTabLayout.tabCount)
    }

    /**
     * Reuses a tab's existing custom view or inflates kanban_tab_layout for it, then sets colours,
     * the title and the record count. A negative count hides the badge but keeps its space, a
     * disabled count removes it, and a missing adapter shows 0.
     */
    private fun setCustomViewForTabLayout(startPosition : Int,endPosition : Int) {
        val layoutInflater = LayoutInflater.from(mActivity)
        (startPosition until endPosition).forEach {
            val tabPosition = kanbanTabLayout.getTabAt(it)
            if (tabPosition != null) {
                val customTabTitleView : ZCCustomTextView
                val recordCountView: ZCCustomTextView
                if (tabPosition.customView != null) {
                    customTabTitleView = tabPosition.customView!!.findViewById(R.id.kanban_tab_title_textview)
                    recordCountView = tabPosition.customView!!.findViewById(R.id.kanban_tab_record_count_textview)
                } else {
                    val relativeLayoutView = layoutInflater.inflate(R.layout.kanban_tab_layout,null)
                    customTabTitleView = relativeLayoutView.findViewById(R.id.kanban_tab_title_textview)
                    recordCountView = relativeLayoutView.findViewById(R.id.kanban_tab_record_count_textview)
                    tabPosition.customView = relativeLayoutView
                }
                customTabTitleView.setTextColor(customProperties.tabTitleColor)
                recordCountView.setTextColor(customProperties.columnRecordCountTextColor)
                ViewCompat.setBackground(recordCountView, ContextCompat.getDrawable(mActivity,customProperties.columnRecordCountTextBackground))
                customTabTitleView.text = kanbanPagerAdapter?.getPageTitle(it)
                if (viewModel.zcReport.isKanbanColumnRecordCountEnabled) {
                    val columnTotalRecordCount = kanbanPagerAdapter?.getColumnTotalRecordCount(it) ?: 0
                    if (columnTotalRecordCount >= 0) {
                        recordCountView.text = columnTotalRecordCount.toString()
                        recordCountView.visibility = View.VISIBLE
                    } else {
                        recordCountView.visibility = View.INVISIBLE
                    }
                } else {
                    recordCountView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Enables or disables the report actions, the toolbar and the footer together.
     */
    private fun updateStateOfClickableViews(updateEnabled : Boolean) {
        if (updateEnabled) {
            enableActions()
            setEnabledPropertyForView(mToolbar, true)
            setEnabledPropertyForView(footerMenuLayout, true)
        } else {
            disableActions()
            setEnabledPropertyForView(footerMenuLayout, false)
            setEnabledPropertyForView(mToolbar, false)
        }
    }

    /**
     * Called by the hover runnable after a long hover, and scrolls to the hovered column if it is
     * not already shown.
     */
    override fun onLongHoverOnTab() {
        kanbanPagerAdapter?.apply {
            if (kanbanViewPager.currentItem != getCurrentHoveredTabPosition()) {
                kanbanViewPager.setCurrentItem(getCurrentHoveredTabPosition(),true)
            }
        }
    }

    /**
     * Pages are identified by a tag holding their position, and untagged pages are ignored. In
     * drag mode a page at offset 1 moves -translateValue. The drag-here text is counter-scaled by
     * 1/zoom, e.g. 1/0.878 ≈ 1.139, so it keeps its normal size.
     */
    private inner class DragModeTransformer : ViewPager.PageTransformer {
        override fun transformPage(view: View, position: Float) {
            val fragmentPosition = if (view.tag != null) view.tag.toString().toInt() else return
            val fragment = kanbanPagerAdapter?.getRegisteredFragment(fragmentPosition)
            fragment?.apply {
                val layerView : View = dragLayerChild
                // The list scale is reapplied on each transform call.
                listContainer.scaleX = innerXscale
                listContainer.scaleY = innerYscale
                if (kanbanView.isInDragMode()) {
                    val dragHereTextview = fragment.dragHereTextView
                    view.translationX = (-translateValue * position)
                    view.scaleX = zoomFactorX
                    view.scaleY = zoomFactorY
                    if (layerView.alpha != 1.0f) {
                        layerView.alpha = 1.0f
                    }
                    dragHereTextview.scaleX = 1f / zoomFactorX
                    dragHereTextview.scaleY = 1f / zoomFactorY
                } else {
                    if (layerView.alpha != 0.0f) {
                        layerView.alpha = 0.0f
                    }
                    view.scaleX = 1f
                    view.scaleY = 1f
                    view.translationX = 0.0f
                }
            }
        }
    }

    /**
     * Serves the fragments from its own list, so getItem returns the same stored instances. Only
     * the current fragment is resumed.
     */
    private class KanbanPagerAdapter internal constructor(private val fragmentManager: FragmentManager, private val kanbanColumnFragments: MutableList<KanbanColumnFragment>) : FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * While true, getItemPosition reports every page as changed.
         */
        var isNeedToClearFragments = false
        /**
         * Pages that are currently instantiated, keyed by position. Entries are removed in
         * destroyItem.
         */
        private val addedFragments : SparseArray<KanbanColumnFragment> = SparseArray()
        /**
         * Page kept alive during a drag, or -1 when there is none.
         */
        var currentSelectedPositionForDragAndDrop = -1

        companion object {

        }

        override fun getItem(position: Int): Fragment {
            return kanbanColumnFragments[position]
        }

        override fun getCount(): Int {
            return kanbanColumnFragments.size
        }

        /**
         * Removes every fragment in the list from the manager in one immediate commit.
         */
        fun clearFragments() {
            val totalCount = count
            val transaction = fragmentManager.beginTransaction()
            (0 until totalCount).forEach {
                transaction.remove(getItem(it))
            }
            transaction.commitNowAllowingStateLoss()
        }
        /**
         * Returns an empty title for an index outside the list.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return if (position in kanbanColumnFragments.indices) kanbanColumnFragments[position].zcKanbanColumn.kanbanColumntitle else ""
        }

        /**
         * Records the fragment so that getRegisteredFragment can find it by position.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val kanbanColumnFragment = super.instantiateItem(container, position) as Fragment
            addedFragments.put(position, kanbanColumnFragment as KanbanColumnFragment)
            return kanbanColumnFragment
        }


        /**
         * A skipped destroy leaves the fragment in addedFragments, so the drag animation can still
         * look it up.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The page holding the dragged card is kept alive while a drag is in progress
            if(position == -1 || position != currentSelectedPositionForDragAndDrop) {
                addedFragments.remove(position)
                super.destroyItem(container, position, `object`)
            }
        }

        /**
         * Only positions that were instantiated and not yet destroyed are present.
         */
        fun getRegisteredFragment(position: Int): KanbanColumnFragment {
            return addedFragments.get(position)
        }

        fun notifyKanbanColumnLoadMore(zcReport: ZCReport) {
            (kanbanColumnFragments.size-1 downTo 0).forEach{
                val kanbanColumnFragment = kanbanColumnFragments[it]
                val zcKanbanColumn = kanbanColumnFragment.zcKanbanColumn
                if (!zcReport.kanbanColumns.contains(zcKanbanColumn)) {
                    kanbanColumnFragments.removeAt(it)
                    isNeedToClearFragments = true
                }
            }
            (0 until addedFragments.size()).forEach {
                val key = addedFragments.keyAt(it)
                val registeredFragment = addedFragments.get(key)
                registeredFragment.onInitialRecordsFetchFinished()
            }
        }

        /**
         * Trims extra fragments, updates the rest with the new column and index, and appends
         * fragments for new columns. Example: 5 fragments and 3 columns drop indices 3 and 4,
         * while 2 fragments and 4 columns add indices 2 and 3. Any change in size sets the clear
         * flag.
         */
        fun notifyKanbanColumnChangesToFragments(updatedZCKanbanColumns: List<ZCKanbanColumn>) {
            if (kanbanColumnFragments.size > updatedZCKanbanColumns.size) {
                isNeedToClearFragments = true
                kanbanColumnFragments.subList(updatedZCKanbanColumns.size,kanbanColumnFragments.size).clear()
            }
            (kanbanColumnFragments.indices).forEach {
                val kanbanColumnFragment = kanbanColumnFragments[it]
                kanbanColumnFragment.setUpdatedZCKanbanColumn(updatedZCKanbanColumns[it], true, it)
            }
            if (kanbanColumnFragments.size < updatedZCKanbanColumns.size) {
                isNeedToClearFragments = true
                (kanbanColumnFragments.size until updatedZCKanbanColumns.size).forEach {
                    val kanbanColumnFragment = KanbanColumnFragment().apply {
                        setKanbanColumnData(updatedZCKanbanColumns[it], it)
                    }
                    kanbanColumnFragments.add(kanbanColumnFragment)
                }
            }
        }
        /**
         * While the clear flag is set, every page is reported as gone. Otherwise the fragment
         * refreshes itself and the default position is returned.
         */
        override fun getItemPosition(item: Any): Int {
            val position: Int = if (isNeedToClearFragments) {
                PagerAdapter.POSITION_NONE
            } else {
                if (item is KanbanColumnFragment) {
                    item.updateFragmentStateOnReload()
                }
                super.getItemPosition(item)
            }
            return position
        }

        /**
         * Returns 0 for an index outside the list.
         */
        fun getColumnTotalRecordCount(position : Int) : Int {
            return if(position in kanbanColumnFragments.indices) kanbanColumnFragments[position].zcKanbanColumn.kanbanColumnTotalRecordsCount else 0
        }
    }
}
