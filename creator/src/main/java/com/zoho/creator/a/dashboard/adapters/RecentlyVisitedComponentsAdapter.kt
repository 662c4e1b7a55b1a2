/*
 * Lists recently accessed components grouped by day, with a pinned date header above each group
 * and one swipe action on every row. Section headers come from the timestamp list, and the items
 * for section i come from the map entry under key i, so the list indices and the map keys must
 * match. Each item row builds its swipe menu once, when it is created. Each bind stores the
 * current item on that menu, so a swipe or a menu tap hands that item to onItemClickListener.
 * setDataToAdapter replaces both collections together.
 */
package com.zoho.creator.a.dashboard.adapters

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.zoho.creator.a.AccessedComponents
import com.zoho.creator.a.ApplicationDashboardUtil
import com.zoho.creator.a.MobileUtil
import com.zoho.creator.a.R
import com.zoho.creator.customviews.customrecyclerview.AbstractSectionBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolder
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolderWithoutSwipe
import com.zoho.creator.customviews.customrecyclerview.SwipeMenuLayout
import com.zoho.creator.customviews.customrecyclerview.impl.SwipeMenuItemImpl
import com.zoho.creator.customviews.customrecyclerview.impl.SwipeMenuViewImpl
import com.zoho.creator.customviews.customrecyclerview.interfaces.SwipeMenuItem
import com.zoho.creator.customviews.customrecyclerview.interfaces.SwipeMenuView
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextStyle
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.report.base.R.drawable
import java.sql.Timestamp

/**
 * The sections are typed by Timestamp and the items by AccessedComponents. zcAppsList is used only
 * to look up each row's icon tint and may be null or empty.
 */
class RecentlyVisitedComponentsAdapter(private val activity: ZCBaseActivity, private val zcAppsList: List<ZCApplication>?, private var accessedComponentsTimeStampList: List<Timestamp>, private var accessedComponentsMap: Map<Int, List<AccessedComponents>>) :
    AbstractSectionBaseAdapter<CustomBaseViewHolder, Timestamp, AccessedComponents>(){

    /**
     * Created once from the activity and reused for every header and row inflation.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(activity)
    /**
     * Scale factor used to turn the hard-coded dp sizes below into pixels; for example, 6 dp at
     * density 2.0 becomes 12 px.
     */
    private val density: Float= activity.resources.displayMetrics.density

    /**
     * Every callback reaches this through a safe call, so while it is null, taps and swipe actions
     * are silently dropped.
     */
    var onItemClickListener: OnItemClickListener? = null

    /**
     * The JVM name is changed because the var above already generates a setter with this same JVM
     * signature, and the two would clash.
     */
    @JvmName("setOnItemClickListenerValue")
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }


    /**
     * onSwipeActionClicked fires for both a completed swipe and a tap on the swipe menu item;
     * onItemClick fires for a tap on the row itself.
     */
    interface OnItemClickListener {
        fun onSwipeActionClicked(accessedComponents: AccessedComponents)
        fun onItemClick(accessedComponents: AccessedComponents)
    }

    /**
     * One section per timestamp, so an empty list shows no headers and no rows.
     */
    override fun getSectionCount(): Int {
        return accessedComponentsTimeStampList.size
    }

    /**
     * Every section index from 0 to size-1 needs a map entry; a missing key makes the !! throw a
     * NullPointerException.
     */
    override fun getItemCountForSection(sectionIndex: Int): Int {
        return accessedComponentsMap[sectionIndex]!!.size
    }

    /**
     * Headers stay stuck at the top while their section's rows scroll under them.
     */
    override fun getShouldPinHeader(): Boolean {
        return true
    }

    /**
     * Throws IndexOutOfBoundsException when the index is outside the timestamp list.
     */
    fun getSection(sectionIndex: Int): Timestamp {
        return accessedComponentsTimeStampList[sectionIndex]
    }

    /**
     * Fails like getItemCountForSection if the section key is missing, and throws for an
     * out-of-range item index.
     */
    fun getItem(sectionIndex: Int, itemIndex: Int): AccessedComponents {
        return accessedComponentsMap[sectionIndex]!![itemIndex]
    }

    /**
     * Reuses the shared section-list header layout and overrides its padding, margins and text
     * style in code for this screen.
     */
    override fun onCreateViewHolderForSection(parent: ViewGroup?, sectionIndex: Int): CustomBaseViewHolder {
        val view = inflater.inflate(R.layout.list_header_sectionlist, parent, false)
        val parentLayout = view.findViewById<RelativeLayout>(R.id.sectionlist_header_parent_layout)
        parentLayout.setPaddingRelative(0, (6* density).toInt(), 0, (6* density).toInt())

        val titleLayout = view.findViewById<LinearLayout>(R.id.sectionlist_header_title_layout)
        val titleLayoutParam = titleLayout.layoutParams as RelativeLayout.LayoutParams
        // Vertically centres the title block within the header's RelativeLayout parent.
        titleLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL)

        val sectionDescription = view.findViewById<ZCCustomTextView>(R.id.section_HeaderIcon_TextView)
        val sectionDescriptionParam = sectionDescription.layoutParams as ViewGroup.MarginLayoutParams
        sectionDescriptionParam.marginStart = (15* density).toInt() // in pixels
        // Zero top margin so the header's height comes only from the 6 dp padding above and the
        // title padding.
        sectionDescriptionParam.topMargin = 0 // in pixels

        val title = view.findViewById<ZCCustomTextView>(R.id.list_header_title_sectionlist)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
        title.setTextColor(ContextCompat.getColor(activity, R.color.dashboard_recents_item_header_text_color))
        // The bottom padding is only 1 dp, so the title sits close to the first row of its
        // section.
        title.setPadding((16 * density).toInt(), (16* density).toInt(), (16* density).toInt(), (1 * density).toInt())
        title.setTextStyle(ZCCustomTextStyle.SEMI_BOLD)
        val holder = SectionViewHolder(view)
        holder.titleTextView = title
        return holder
    }

    /**
     * Builds the row view, its swipe menu and both swipe listeners once per holder; bind later
     * only changes the data.
     */
    override fun onCreateViewHolderForItem(parent: ViewGroup, viewType: Int): CustomBaseViewHolder {
        val view = inflater.inflate(R.layout.recently_accessed_list_item, parent, false)
        // The root of the inflated layout must be a SwipeMenuLayout, otherwise this cast throws
        // ClassCastException.
        val viewHolder = view as SwipeMenuLayout

        val holder = ItemViewHolder(view, viewHolder)
        holder.containerLayout = view.findViewById(R.id.recently_list_item)
        // This has to be assigned before constructSwipeMenuView runs, because that method adds the
        // menu to this lateinit field.
        holder.swipeMenuLayout = viewHolder
        holder.componentItemTextView = view.findViewById(R.id.component_item)
        holder.appNametextView = view.findViewById(R.id.recent_components_secondary)
        holder.accessedTimeTextView = view.findViewById(R.id.recent_components_time)
        holder.componentIconTextView = view.findViewById(R.id.component_icon)
        val cardView = holder.swipeMenuLayout
        // Zero elevation keeps the row flat; setShadowAndBg supplies the shadow through a
        // background drawable.
        cardView.cardElevation = 0f
        cardView.maxCardElevation = 0f
        // Must run before any bind, since setDataToSwipeMenuItem and onSwiped both fetch child 0
        // of the right menu layout.
        holder.constructSwipeMenuView()

        holder.swipeMenuLayout.setOnSwipeMenuStateChangeListener(object : SwipeMenuLayout.OnSwipeMenuStateChangeListener{
            override fun onSwipeMenuStateChanged(state: Int) {
                // State 1 switches the row and container to the flat screen_bg color; any other
                // state restores the shadowed background.
                if (state == 1) {
                    holder.setShadowAndBg(false)
                } else {
                    holder.setShadowAndBg(true)
                }
            }

            override fun onSwiped(position: Int) {
                // Acts only when the position equals 3, the positionForSwipe value given to the
                // menu in constructSwipeMenuView. The handler reads the item stored on the menu at
                // bind time and reports it, then closes the menu 200 ms later.
                if (position == 3) {
                    var swipeMenuItem = holder.swipeMenuLayout.mRightMenuLayout!!.getChildAt(0) as SwipeMenuItem<*>
                    val data =swipeMenuItem.data
                    onItemClickListener?.onSwipeActionClicked(data as AccessedComponents)
                    holder.swipeMenuLayout.postDelayed({ smoothCloseSwipeMenu() }, 200)
                }
            }
        })

        // The safe call means no tap listener is registered if the right menu layout is absent.
        holder.swipeMenuLayout.mRightMenuLayout?.registerSwipeMenuItemClickListener(object : SwipeMenuView.OnSwipeMenuViewClick{
            override fun onSwipeMenuItemClick(swipeMenuView: SwipeMenuView, swipeMenuItem: SwipeMenuItem<*>) {
                val data =swipeMenuItem.data
                onItemClickListener?.onSwipeActionClicked(data as AccessedComponents)
            }
        })

        return holder
    }

    /**
     * Today takes precedence over Yesterday. Both compare the formatted date strings
     * case-insensitively, and any other day shows as a normal formatted date.
     */
    override fun onBindViewHolderForSection(holder: CustomBaseViewHolder, sectionIndex: Int) {
        holder as SectionViewHolder
        val section: Timestamp = getSection(sectionIndex)
        if (MobileUtil.getCurentDate().equals(AccessedComponents.getDateValue(section), ignoreCase = true)) {
            holder.titleTextView.text = activity.resources.getString(R.string.recordlisting_customsearch_label_today)
        } else if (MobileUtil.getYesterdayDate().equals(AccessedComponents.getDateValue(section), ignoreCase = true)) {
            holder.titleTextView.text = activity.resources.getString(R.string.recordlisting_customsearch_label_yesterday)
        } else {
            holder.titleTextView.text = AccessedComponents.getDateValueInNormalDateFormat(section)
        }
    }

    /**
     * Every field is set on each bind, because holders are recycled and would otherwise show a
     * previous item's text, icon, tint or swipe data.
     */
    override fun onBindViewHolderForItem(holder: CustomBaseViewHolder, sectionIndex: Int, itemIndex: Int) {
        holder as ItemViewHolder
        val item: AccessedComponents = getItem(sectionIndex, itemIndex)

        holder.componentItemTextView.text = item.componentName

        // Only a non-null environment can add a label. Development and Stage add theirs,
        // Production adds none, and an exception leaves the string at its initial empty value.
        if(item.currentEnvironment!=null){
            var string: String? = ""
            try{
                when (item.currentEnvironment) {
                    ZCEnvironment.DEVELOPMENT -> string = activity.getString(R.string.ui_label_environment_development)
                    ZCEnvironment.STAGE -> string = activity.getString(R.string.ui_label_environment_stage)
                    ZCEnvironment.PRODUCTION -> string = null
                }
            }catch (e: Exception) {
            }
            if(string!=null){
                val text = item.appName+" · "+string
                val spannable = SpannableStringBuilder(text)
                // The bold span covers indices appName.length to appName.length+2, which is the
                // space and the middle dot. For example, with "Sales" it bolds indices 5 and 6 of
                // "Sales · Development".
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    item.appName.length,
                    item.appName.length+2,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
                holder.appNametextView.text = spannable
            }else{
                holder.appNametextView.text = item.appName
            }
        }else{
            holder.appNametextView.text = item.appName
        }

        holder.accessedTimeTextView.text = item.time

        val zcComponent = ZCComponent(item.appOwner, item.appLinkName, item.componentType,
            item.componentName, item.componentLinkName, -1)
        item.setComponentSpecificPropertiesInZCComponent(zcComponent)
        // Cleared first so that, if the utility sets no icon, the check below sees empty text
        // rather than a recycled row's old icon.
        holder.componentIconTextView.text = ""
        ApplicationDashboardUtil.setSectionOrComponentIconInTextView(activity, zcComponent, holder.componentIconTextView)
        if (holder.componentIconTextView.text==""){
            // Falls back to the first letter of the component name; an empty name would throw
            // here.
            val iconText = zcComponent.componentName[0].toString()
            holder.componentIconTextView.text = iconText
        }

        var themeColor: Int = -1
        // The loop does not break, so when several apps share the link name, the last match's
        // theme color wins. The value -1 means that no app matched.
        if(zcAppsList!=null && !zcAppsList.isEmpty()){
            for (app in zcAppsList) {
                if(app.appLinkName!=null && app.appLinkName== item.appLinkName){
                    themeColor = ZCBaseUtil.getThemeColorId(app.themeColorFromResponse , true)
                }
            }
        }
        if (themeColor != -1) {
            holder.componentIconTextView.background.setColorFilter(ContextCompat.getColor(activity, themeColor), PorterDuff.Mode.SRC_IN)
        } else {
            // No matching app, so the icon background is tinted with a fixed fallback color.
            holder.componentIconTextView.background.setColorFilter(Color.parseColor("#858585"), PorterDuff.Mode.SRC_IN)
        }

        // Refreshed on every bind, so swipe actions report this row's current item and not the
        // item bound earlier.
        holder.setDataToSwipeMenuItem(item)

        // The listener is replaced on every bind and captures the current item.
        holder.containerLayout.setOnClickListener {
            onItemClickListener?.onItemClick(item)
        }
    }

    /**
     * Only swaps the references; no notify call is made here, so the caller has to refresh the
     * list itself.
     */
    fun setDataToAdapter(accessedComponentsTimeStampList: List<Timestamp>, accessedComponentsMap: Map<Int, List<AccessedComponents>>){
        this.accessedComponentsTimeStampList = accessedComponentsTimeStampList
        this.accessedComponentsMap = accessedComponentsMap
    }

    /**
     * Header rows use the base holder without swipe, so headers cannot be swiped.
     */
    private class SectionViewHolder(itemView: View) : CustomBaseViewHolderWithoutSwipe(itemView) {
        lateinit var titleTextView: ZCCustomTextView
    }

    /**
     * Holds the row's views and builds and feeds the single swipe menu item used by both swipe
     * listeners.
     */
    class ItemViewHolder(itemView: View, swipeMenuLayout: SwipeMenuLayout) : CustomBaseViewHolder(itemView, swipeMenuLayout) {

        lateinit var appNametextView: ZCCustomTextView
        lateinit var componentItemTextView: ZCCustomTextView
        lateinit var accessedTimeTextView: ZCCustomTextView
        lateinit var componentIconTextView: ZCCustomTextView
        lateinit var containerLayout: LinearLayout
        lateinit var swipeMenuLayout: SwipeMenuLayout

        /**
         * Adds the menu view at child index 0 of the row, with one full-size item inside it
         * carrying the open-in-app label.
         */
        fun constructSwipeMenuView() {

            val density: Float= itemView.context.resources.displayMetrics.density
            val context = itemView.context
            val swipeMenuView = SwipeMenuViewImpl(context)
            swipeMenuView.setBackground(ZCBaseUtilKt.getColorDrawableWithDarkModeSupport(context, R.color.sectionlist_recents_swipe_item_bg_color, R.color.fifteen_percent_white))
            swipeMenuView.setSwipeType(5)
            swipeMenuView.minimumWidth = (50 * swipeMenuLayout.resources.displayMetrics.density).toInt()

            val swipeMenuViewParam = SwipeMenuLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (74 * density).toInt())
            swipeMenuViewParam.positionForSwipe = 3
            swipeMenuLayout.addView(swipeMenuView, 0, swipeMenuViewParam)

            val swipeMenuItemView = SwipeMenuItemImpl(context)
            swipeMenuItemView.textView.text = itemView.context.resources.getString(R.string.creatordashboard_recents_openinapp)
            swipeMenuItemView.textView.setTextSize(14F)
            // 50 dp minimum width, so the short label still gives a usable tap target.
            swipeMenuItemView.textView.minimumWidth = (50 * swipeMenuLayout.resources.displayMetrics.density).toInt()
            swipeMenuItemView.textView.setPadding((5*density).toInt(), 0, (5*density).toInt(), 0)
            swipeMenuItemView.textView.setTextColor(Color.WHITE)
            swipeMenuItemView.textView.gravity = Gravity.CENTER

            val layoutParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
            layoutParam.gravity = Gravity.CENTER
            swipeMenuView.addView(swipeMenuItemView, layoutParam)
        }

        /**
         * Rows cannot be dragged to reorder; only swiping is handled.
         */
        override fun isDragEnabled(): Boolean {
            return false
        }

        override fun isLeftSwipeMenuExists(): Boolean {
            return true
        }

        override fun isRightSwipeMenuExists(): Boolean {
            return false
        }

        /**
         * The menu responds once the row has been swiped 15% of its width.
         */
        override fun getSwipeThreshold():Float {
            return (0.15f).toFloat()
        }

        fun setDataToSwipeMenuItem(accessedComponents: AccessedComponents)
        {
            // Relies on constructSwipeMenuView having put exactly one SwipeMenuItemImpl first; any
            // other child type throws ClassCastException.
            val swipeMenuItemView = swipeMenuLayout.mRightMenuLayout!!.getChildAt(0) as SwipeMenuItemImpl
            swipeMenuItemView.setDataObj(accessedComponents)
        }

        /**
         * true restores the dashboard background and the shadow drawable; false paints both
         * layouts flat with screen_bg.
         */
        fun setShadowAndBg(shouldShowShadow: Boolean) {
            if (shouldShowShadow) {
                swipeMenuLayout.background = ZCBaseUtilKt.getColorDrawableWithDarkModeSupport(itemView.context,
                    R.color.dashboard_screen_bg_color, R.color.fifteen_percent_white)
                containerLayout.setBackgroundResource(drawable.recently_accessed_list_item_bg_with_shadow)
            } else {
                val colorResId = R.color.screen_bg
                swipeMenuLayout.setBackgroundColor(ContextCompat.getColor(itemView.context, colorResId))
                containerLayout.setBackgroundColor(ContextCompat.getColor(itemView.context, colorResId))
            }
        }
    }

    /**
     * Tells the base adapter to lay out rows by section and item index instead of as a flat list.
     */
    override fun isSectionBasedAdapter(): Boolean {
        return true
    }

}
