/*
 * Builds a fixed-width bottom tab bar over the app's components and swaps the matching fragment
 * into the fragment container when a tab is tapped. The components are flattened from the section
 * list into one list, and that list drives the empty-state message, the single-component layout
 * and the tab bar. Views must be looked up in constructLayoutUI before setOrRefreshData is called,
 * because both use the lateinit fields. Tab selection is tracked by child index and kept in step
 * by the click listeners, highlightTab and reBuildUI. Back presses can return to the initial
 * component and highlight its tab.
 */
package com.zoho.creator.a.sectionlist

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zoho.creator.a.ApplicationDashboardUtil
import com.zoho.creator.a.R
import com.zoho.creator.a.viewmodel.ApplicationDashboardViewModel
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView

class SectionListBottomBarWithoutScrollConstructor(activity: ZCBaseActivity,
        viewModel: ApplicationDashboardViewModel,
        private val zcApp: ZCApplication) : SectionListLayoutConstructor(activity, viewModel) {

    /**
     * Looked up in constructLayoutUI; reading any of these lateinit views before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragmentContainer: FrameLayout
    private lateinit var bottomBarContainer: LinearLayout
    private lateinit var linearLayoutForTabMenu: LinearLayout
    private lateinit var noComponentsAvailableTxtView: ZCCustomTextView
    private var sectionList: List<ZCSection>? = null
    /**
     * Index of the highlighted child in linearLayoutForTabMenu; reBuildUI resets it to 0, and
     * clicks and highlightTab update it.
     */
    private var tabBarSelectionPosition: Int = 0
    /**
     * Records whether the last rebuild made the fourth slot a "More" tab, so setOrRefreshData can
     * tell when the layout must change.
     */
    private var hasMoreTab = false
    /**
     * Flattened components of all sections; it is cleared and refilled in place on every
     * setSectionList call.
     */
    private val zcComponents = mutableListOf<ZCComponent>()
    private var bottomBarItemList: MutableList<View> = mutableListOf()

    /**
     * The parameter is nullable, but the list is dereferenced with !!, so a null list throws after
     * the old components have already been cleared.
     */
    fun setSectionList(sectionList: List<ZCSection>?) {
        this.sectionList = sectionList
        this.zcComponents.clear()
        ApplicationDashboardUtil.fillAllComponentsFromSectionList(zcComponents, this.sectionList!!)
    }

    override fun constructLayoutUI() {
        fragmentContainer = activity.findViewById(R.id.fragment_place)
        bottomBarContainer = activity.findViewById(R.id.bottomBarContainer)
        linearLayoutForTabMenu = bottomBarContainer.findViewById(R.id.layoutForTabMenuStartScreen)
        noComponentsAvailableTxtView = activity.findViewById(R.id.textview_to_display_no_components_available)
        // Converts 15 dp to pixels for the elevation; for example, a density of 2.0 gives 30 px.
        val screenDensity = activity.getResources().getDisplayMetrics().density
        bottomBarContainer.elevation = 15 * screenDensity
        // BOUNDS makes the shadow follow the container's rectangle instead of its background
        // drawable.
        bottomBarContainer.outlineProvider = ViewOutlineProvider.BOUNDS
        reBuildUI()
    }

    override fun setOrRefreshData(sectionList: List<ZCSection>, isRefresh: Boolean) {
        setSectionList(sectionList)
        // Makes every view visible first, so each branch below only has to hide what it does not
        // use.
        bottomBarContainer.visibility = View.VISIBLE
        linearLayoutForTabMenu.visibility = View.VISIBLE
        fragmentContainer.visibility = View.VISIBLE
        noComponentsAvailableTxtView.visibility = View.GONE

        // With no components, only the bar container stays visible, the action bar shows the app
        // name and the empty-state text is displayed.
        if (zcComponents.size <= 0) {
            linearLayoutForTabMenu.visibility = View.GONE
            fragmentContainer.visibility = View.GONE
            val textView = activity.findViewById<TextView>(R.id.actionBarTitle)
            textView.text = zcApp.appName
            noComponentsAvailableTxtView.text = activity.resources.getString(R.string.sectionlist_nocomponents)
            noComponentsAvailableTxtView.visibility = View.VISIBLE
        } else if (zcComponents.size == 1) {
            // A single component needs no bottom bar
            bottomBarContainer.visibility = View.GONE
            linearLayoutForTabMenu.visibility = View.GONE

        } else {
            // Rebuilds only when the number of tabs (at most four) or the "More" tab would change, so
            // a refresh with the same count keeps the existing tabs and selection.
            if (linearLayoutForTabMenu.childCount != minOf(zcComponents.size, 4) || hasMoreTab != zcComponents.size > 4) {
                reBuildUI()
            }
        }
    }

    /**
     * Four tabs at most; with five or more components the fourth slot becomes "More", and
     * components from index 3 onward are reached only through it.
     */
    protected fun reBuildUI() {
        val display = activity.windowManager.defaultDisplay
        var requireMoreOption = false
        val numberOfComponentsInBottomBar: Int
        if (zcComponents.size > 4) {
            requireMoreOption = true
            numberOfComponentsInBottomBar = 4
        } else {
            numberOfComponentsInBottomBar = zcComponents.size
        }
        hasMoreTab = requireMoreOption
        // Sized to all components, but only the first numberOfComponentsInBottomBar entries are
        // filled and read.
        val widthArray = IntArray(zcComponents.size)
        for (i in 0 until numberOfComponentsInBottomBar) {
            // Tabs share the display width by integer division; for example, 1081 px across 4 tabs
            // gives 270 px each, and the 1 px remainder is not assigned.
            widthArray[i] = display.width / numberOfComponentsInBottomBar
        }
        val layoutInflater = activity.layoutInflater
        linearLayoutForTabMenu.removeAllViews()
        // Reset to 0 so it matches item 0, which is the tab drawn as selected below.
        tabBarSelectionPosition = 0
        val color = ZCBaseUtil.getThemeColor(zcApp.themeColor, activity)
        for (item in 0 until numberOfComponentsInBottomBar) {
            val singlebottomBar = layoutInflater.inflate(R.layout.layout_for_single_tab_menu, null) as LinearLayout
            singlebottomBar.background = ContextCompat.getDrawable(activity, R.drawable.bottom_bar_ripple_background)
            val viewHolder = BottomBarViewHolder(singlebottomBar)
            if (item == 0) {
                viewHolder.setSelected(true, color)
            }
            val layoutParams = LinearLayout.LayoutParams(widthArray[item], LinearLayout.LayoutParams.MATCH_PARENT)
            singlebottomBar.layoutParams = layoutParams

            if (item == numberOfComponentsInBottomBar - 1 && requireMoreOption) {
                viewHolder.nameTextView.text = activity.resources.getString(R.string.ui_label_more)  + " "
                viewHolder.iconTextView.visibility = View.VISIBLE
                viewHolder.iconTextView.text = activity.resources.getString(R.string.icon_more_components)
            } else {
                viewHolder.nameTextView.text = zcComponents[item].componentName
                viewHolder.nameTextView.visibility = View.VISIBLE
                ApplicationDashboardUtil.setSectionOrComponentIconInTextView(activity,
                        zcComponents[item], viewHolder.iconTextView)
            }
            // The holder is stored as the tag so later code can restyle a tab from its child view
            // alone.
            singlebottomBar.tag = viewHolder
            linearLayoutForTabMenu.addView(singlebottomBar)
            singlebottomBar.setOnClickListener {

                // Unselects the tab at the stored index before the tapped tab is marked, so only
                // one tab stays highlighted.
                val previousView = linearLayoutForTabMenu.getChildAt(tabBarSelectionPosition).tag as BottomBarViewHolder
                previousView.setSelected(false, color)
                viewHolder.setSelected(true, color)
                // The new position comes from the view's index rather than the captured item,
                // because the tab is read back by index later.
                tabBarSelectionPosition = linearLayoutForTabMenu.indexOfChild(it)
                if (item == numberOfComponentsInBottomBar - 1 && requireMoreOption) {
                    loadMoreOptionFragment()
                } else {
                    loadComponent(zcComponents[item], false);
                }
            }
        }
    }

    /**
     * Notifies the view model first, then builds the fragment in a posted task on the main looper.
     * If no fragment exists for the component, the container keeps its current fragment.
     */
    override fun loadComponent(zcComponent: ZCComponent, flagToCheckToLoadSectionListFragment : Boolean) {
        viewModel.onOpeningComponent(zcComponent, true)
        Handler(Looper.getMainLooper()).post {
            val newFragment = ApplicationDashboardUtil.getFragmentForComponent(sectionList!!, zcComponent, null, false)
            if (newFragment == null){
                return@post
            }
            // commitNowAllowingStateLoss applies the replacement synchronously inside the posted
            // task and does not fail after the state has been saved.
            activity.supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_place, newFragment)
                    .commitNowAllowingStateLoss()
        }
    }

    private fun loadMoreOptionFragment() {
        // "More" shows all of the app's sections and components as the one-column list.
        val fragment = OneColumnComponentListFragmentKt().apply { arguments = android.os.Bundle() }
        // Unlike loadComponent, this commit is asynchronous and is not posted to the looper first.
        activity.supportFragmentManager.beginTransaction().replace(R.id.fragment_place, fragment).commitAllowingStateLoss()
    }

    /**
     * Safe casts make an index with no child or no holder tag a no-op, yet the stored position is
     * still updated.
     */
    private fun highlightTab(position: Int) {
        val color = ZCBaseUtil.getThemeColor(zcApp.themeColor, activity)
        (linearLayoutForTabMenu.getChildAt(tabBarSelectionPosition)?.tag as? BottomBarViewHolder)?.setSelected(false, color)
        (linearLayoutForTabMenu.getChildAt(position)?.tag as? BottomBarViewHolder)?.setSelected(true, color)
        tabBarSelectionPosition = position
    }

    /**
     * Handles the back press of the application.
     * If the initial component should be shown before exit and a different component is loaded,
     * the initial component is loaded again.
     * @return true if the back press was handled, false otherwise
     */
    override fun interceptBackPress(): Boolean {
        val toLoadInitialComponent = viewModel.toLoadInitialComponent
        val lastOpenedComponent = viewModel.loadedComponentReference
        if (viewModel.shouldNavigateToFirstComponentBeforeExit && toLoadInitialComponent != null && lastOpenedComponent != null) {
            if (toLoadInitialComponent.componentLinkName != lastOpenedComponent.componentLinkName) {
                // Looks up the initial component's tab by link name. The index is clamped to the
                // last tab, so with four tabs a match at index 6 highlights index 3, the "More"
                // tab.
                val initialIndex = zcComponents.indexOfFirst { it.componentLinkName == toLoadInitialComponent.componentLinkName }
                if (initialIndex >= 0 && linearLayoutForTabMenu.childCount > 0) {
                    highlightTab(minOf(initialIndex, linearLayoutForTabMenu.childCount - 1))
                }
                // Handled only when the initial component differs from the last opened one.
                // Otherwise false lets the caller continue with the default back behaviour.
                loadComponent(toLoadInitialComponent, false)
                return true
            } else {
                return false
            }
        }
        return false
    }

    /**
     * Wraps one inflated tab layout and switches its text colours and name size between the
     * selected and unselected states.
     */
    private class BottomBarViewHolder(parentLayout: LinearLayout) {

        private val context: Context = parentLayout.context
        val nameTextView: TextView = parentLayout.findViewById(R.id.textViewSec1)
        val iconTextView: ZCCustomTextView = parentLayout.findViewById(R.id.textViewSecIcon)
        private val imgView: ZCCustomTextView = parentLayout.findViewById(R.id.imgViewSec1)

        /**
         * Selected uses the caller's theme colour for all three text views and the selected-size
         * dimension; unselected uses fixed resource colours and the normal size.
         */
        fun setSelected(isSelected: Boolean, selectedTabColor: Int) {
            if (isSelected) {
                nameTextView.setTextColor(selectedTabColor)
                imgView.setTextColor(selectedTabColor)
                iconTextView.setTextColor(selectedTabColor)
                nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.seleceted_bottom_bar_textsize))
            } else {
                nameTextView.setTextColor(ContextCompat.getColor(context, R.color.bottom_bar_text_color))
                imgView.setTextColor(ContextCompat.getColor(context, R.color.bottom_bar_text_icon_color_))
                iconTextView.setTextColor(ContextCompat.getColor(context, R.color.bottom_bar_text_icon_color_))
                nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.bottom_bar_textsize))
            }
        }
    }

    companion object
}
