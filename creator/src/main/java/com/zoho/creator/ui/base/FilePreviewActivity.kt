/*
 * Shows the files of a report record as swipeable full-screen pages, with a toolbar title, a
 * bottom bar of action buttons and two bottom sheets: one with details of the current file and one
 * listing the files for quick jumps. onCreate reads the report, record id, datablock, subform
 * properties and record value from ZCBaseUtil's user-object store and hands them to
 * FilePreviewActivityViewModel before building the views. The view model holds the shared state:
 * its previewItems LiveData feeds both the pager adapter and the list adapter, while currentItem
 * and currentItemPos track the page the pager last selected. Sheet and page changes call
 * invalidateOptionsMenu, and onPrepareOptionsMenu then shows, hides or disables the bottom-bar
 * buttons from that state. Back presses close an open sheet before leaving the screen.
 */
package com.zoho.creator.ui.base

import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.iterator
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.creator.framework.model.components.report.SubFormReportProperties
import com.zoho.creator.framework.model.components.report.ZCDatablock
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.FilePreviewUtil.FileType
import com.zoho.creator.ui.base.viewmodel.FilePreviewActivityViewModel

import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * Implements FilePreviewFragment.BottomSheetInterface, so holders of that interface can fill, hide
 * and query the info sheet through fillBottomSheetInfo, hideFileInfoBottomSheet and
 * isBottomSheetShowing.
 */
class FilePreviewActivity : ZCBaseActivity(), FilePreviewFragment.BottomSheetInterface {

    companion object {
    }

    private lateinit var mToolbar: Toolbar
    private lateinit var backCancelImageView: ZCCustomTextView
    private lateinit var actionBarTitleTextView: TextView
    private lateinit var filePreviewPager : ViewPager2
    private lateinit var filePreviewPageAdapter : FilePreviewAdapter
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    /**
     * True while the info sheet is expanded, half expanded, dragging or settling; it is written by
     * that sheet's state callback and read by onPrepareOptionsMenu and isBottomSheetShowing.
     */
    private var isBottomSheetShowing = false
    /**
     * These are buttons in the bottom bar, not toolbar menu entries; their visibility and enabled
     * state are set in onCreate and then driven from onPrepareOptionsMenu.
     */
    private lateinit var fileDownloadMenuItem: ZCCustomTextView
    private lateinit var fileInfoMenuItem: ZCCustomTextView
    private lateinit var fileShareMenuItem: ZCCustomTextView
    private lateinit var fileListMenuItem: ZCCustomTextView
    private lateinit var filePreviewBottomBar: RelativeLayout
    private lateinit var filePreviewListBottomSheetView: LinearLayout
    private lateinit var filePreviewListBottomSheetBehaviour: BottomSheetBehavior<View>
    private lateinit var filePreviewListRecyclerView: RecyclerView
    private lateinit var filePreviewListAdapter: FilePreviewListAdapter

    private lateinit var viewModel: FilePreviewActivityViewModel


    /**
     * Runs after each invalidateOptionsMenu call. The info and download buttons appear only once
     * the current item has its file info set, so for a fresh item both stay gone until
     * fillBottomSheetInfo marks it. The info button is disabled while the info sheet is open or
     * moving.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {

        fileInfoMenuItem.visibility = if (viewModel.currentItem.value?.isFileInfoSet == true) {
            View.VISIBLE
        } else {
            View.GONE
        }
        fileDownloadMenuItem.visibility = fileInfoMenuItem.visibility
        fileInfoMenuItem.isEnabled = !isBottomSheetShowing

        for (menuItem in menu) {
            when (menuItem.itemId) {
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zc_file_preview_activity_layout)

        viewModel = ViewModelProvider(this)[FilePreviewActivityViewModel::class.java]

        // BASE_REPORT and RECORD_VALUE are cast to non-null types, so they must be stored under
        // these keys before this screen starts or the cast throws; DATA_BLOCK and
        // SUB_FORM_PROPERTIES may be absent and arrive as null. A missing RECORD_ID extra becomes
        // "-1".
        val baseReport = ZCBaseUtil.getUserObject("BASE_REPORT") as ZCReport
        val recordID = intent.getStringExtra("RECORD_ID") ?: "-1"
        val dataBlock = ZCBaseUtil.getUserObject("DATA_BLOCK") as ZCDatablock?
        val subFormReportProperties =
            ZCBaseUtil.getUserObject("SUB_FORM_PROPERTIES") as SubFormReportProperties?
        val recordValue = ZCBaseUtil.getUserObject("RECORD_VALUE") as ZCRecordValue

        // Runs before the adapters below are created; both of them read previewItems from this
        // view model.
        viewModel.initModels(baseReport, recordID, dataBlock, subFormReportProperties, recordValue)

        mToolbar = findViewById(R.id.activityToolBar)
        setSupportActionBar(mToolbar)
        ZCBaseUtil.setTitleBarFromTheme(
            this,
            mToolbar,
            1,
            "",
            ContextCompat.getColor(this, R.color.file_preview_bg)
        )
        backCancelImageView = mToolbar.findViewById(R.id.backCancelActionIcon)
        actionBarTitleTextView = mToolbar.findViewById(R.id.actionBarTitle)
        setListenerForToolbarButtons(mToolbar)

        val bottomSheet = findViewById<LinearLayout>(R.id.zc_file_preview_info_parent_layout)
        bottomSheet.apply {
            background = ZCBaseUtil.modifyBottomSheetBgDrawable(this@FilePreviewActivity, background)
        }

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        // Starts hidden, so no file details show until showFileInfoBottomSheet expands it.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Example: EXPANDED, HALF_EXPANDED, DRAGGING or SETTLING give true, while
                // COLLAPSED or HIDDEN give false. The menu is then rebuilt so the info button's
                // enabled state follows.
                isBottomSheetShowing =
                    newState != BottomSheetBehavior.STATE_COLLAPSED && newState != BottomSheetBehavior.STATE_HIDDEN
                invalidateOptionsMenu()
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })


        filePreviewPager = findViewById(R.id.filePreviewPager)

        // The pager's first child is its internal RecyclerView; the cast is guarded, so if that
        // child is missing or of another type the default overscroll effect is kept.
        try {
            val recyclerView = filePreviewPager.getChildAt(0)
            (recyclerView as RecyclerView).overScrollMode = View.OVER_SCROLL_NEVER
        } catch (e: Exception) {
        }

        filePreviewPageAdapter = FilePreviewAdapter(this, viewModel)

        filePreviewPager.adapter = filePreviewPageAdapter
        // Each page change copies the item into the view model, initialises it, refreshes or hides
        // the info sheet and sets the toolbar title. Swiping to an item whose info was never
        // filled therefore closes the info sheet instead of leaving the previous file's details on
        // screen.
        filePreviewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // previewItems must hold more than position entries here, since get on a shorter
                // list throws.
                viewModel.currentItem.value = viewModel.previewItems.value?.get(position)
                viewModel.currentItemPos = position

                viewModel.currentItem.value?.init()

                if (viewModel.currentItem.value?.isFileInfoSet == true) {
                    fillBottomSheetInfo()
                } else {
                    hideFileInfoBottomSheet()
                }

                actionBarTitleTextView.text =
                    viewModel.previewItems.value?.get(position)?.displayFileName
                super.onPageSelected(position)
            }

        })

        // Moves to the stored position without animation. The view model outlives configuration
        // changes, so a recreated activity reopens on the page it showed before. The page callback
        // is registered above, so this jump is seen by it.
        filePreviewPager.setCurrentItem(viewModel.currentItemPos, false)

        filePreviewListBottomSheetView =
            findViewById<LinearLayout>(R.id.zc_file_preview_list_parent_layout)
        filePreviewListRecyclerView =
            findViewById<RecyclerView>(R.id.zc_file_preview_list_recyclerview)

        filePreviewListBottomSheetBehaviour =
            BottomSheetBehavior.from(filePreviewListBottomSheetView)
        // Starts hidden; it opens through the bottom-bar list button or the toolbar list entry.
        filePreviewListBottomSheetBehaviour.state = BottomSheetBehavior.STATE_HIDDEN
        filePreviewListBottomSheetBehaviour.setBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // The back button doubles as a close button: it shows the close glyph while the
                // list is fully expanded, and in every other state the back arrow, mirrored for
                // right-to-left layouts.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    backCancelImageView.text = getString(R.string.icon_close)
                } else {
                    if (ZCBaseUtil.isRTL(backCancelImageView)) {
                        backCancelImageView.text = getString(R.string.icon_backarrow_rtl)
                    } else {
                        backCancelImageView.text = getString(R.string.icon_backarrow)
                    }
                }

                invalidateOptionsMenu()
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

        })

        filePreviewBottomBar = findViewById(R.id.bottom_bar)
        filePreviewBottomBar.apply {
            background =
                ZCBaseUtil.modifyBottomSheetBgDrawable(this@FilePreviewActivity, background)
        }
        fileInfoMenuItem = filePreviewBottomBar.findViewById(R.id.file_info_menuitem)
        fileDownloadMenuItem = filePreviewBottomBar.findViewById(R.id.file_download_menuitem)
        fileShareMenuItem = filePreviewBottomBar.findViewById(R.id.file_share_menuitem)
        fileListMenuItem = filePreviewBottomBar.findViewById(R.id.file_list_menuitem)

        // Info and download stay gone until onPrepareOptionsMenu finds file info on the current
        // item.
        fileInfoMenuItem.visibility = View.GONE
        fileInfoMenuItem.isEnabled = false
        // Fills the sheet first so it opens with the current file's details; filling also sets
        // isFileInfoSet, which keeps this button visible afterwards.
        fileInfoMenuItem.setOnClickListener {
            fillBottomSheetInfo()
            toggleFileInfoBottomSheet()
        }

        fileDownloadMenuItem.visibility = View.GONE
        fileDownloadMenuItem.setOnClickListener {
            // Downloads the item the pager last selected, taken from the view model rather than
            // from the pager position.
            FilePreviewFragment.downloadFile(this, viewModel.currentItem.value!!)
        }

        fileShareMenuItem.visibility = View.GONE
        fileListMenuItem.setOnClickListener {
            togglePreviewListBottomSheet()
        }

        // The list adapter gets the pager so a tapped row can switch pages directly.
        filePreviewListAdapter = FilePreviewListAdapter(this, filePreviewPager, viewModel)
        filePreviewListRecyclerView.adapter = filePreviewListAdapter
        filePreviewListRecyclerView.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Reads the item at the pager's current position rather than the view model's currentItem,
     * marks its file info as set and refreshes the menu so the info and download buttons appear.
     * For an image of width 1920 and height 1080 the dimension row reads "1920 x 1080"; other
     * types hide both dimension views. The size row is hidden when fileSize is an empty string.
     */
    override fun fillBottomSheetInfo() {

        val fileNameTextView =
            findViewById<ZCCustomTextView>(R.id.zc_file_preview_info_file_name_text_view)

        val fileDimensionLabelTextView =
            findViewById<ZCCustomTextView>(R.id.zc_file_preview_info_image_dimension_label_text_view)
        val fileDimensionTextView =
            findViewById<ZCCustomTextView>(R.id.zc_file_preview_info_image_dimension_text_view)

        val fileTypeTextView =
            findViewById<ZCCustomTextView>(R.id.zc_file_preview_info_file_type_text_view)

        val fileSizeLabelTextView =
            findViewById<ZCCustomTextView>(R.id.zc_file_preview_info_file_size_label_text_view)
        val fileSizeTextView =
            findViewById<ZCCustomTextView>(R.id.zc_file_preview_info_file_size_text_view)

        val currentItem =
            viewModel.previewItems.value?.get(filePreviewPager.currentItem)!!

        currentItem.isFileInfoSet = true
        invalidateOptionsMenu()

        fileNameTextView.text = currentItem.displayFileNameWithoutExt
        if (currentItem.fileType == FileType.IMAGE) {
            fileDimensionLabelTextView.visibility = View.VISIBLE
            fileDimensionTextView.visibility = View.VISIBLE
            fileDimensionTextView.text = "${currentItem.imageWidth} x ${currentItem.imageHeight}"
        } else {
            fileDimensionLabelTextView.visibility = View.GONE
            fileDimensionTextView.visibility = View.GONE
        }

        fileTypeTextView.text = currentItem.fileExtension

        if (currentItem.fileSize.isNotEmpty()) {
            fileSizeLabelTextView.visibility = View.VISIBLE
            fileSizeTextView.visibility = View.VISIBLE
            fileSizeTextView.text = currentItem.fileSize
        } else {
            fileSizeLabelTextView.visibility = View.GONE
            fileSizeTextView.visibility = View.GONE
        }

    }

    /**
     * Supplies one FilePreviewFragment per preview item; each fragment receives only its position,
     * in the POSITION argument.
     */
    class FilePreviewAdapter(
        private val activity: ZCBaseActivity,
        private val viewModel: FilePreviewActivityViewModel
    ) : FragmentStateAdapter(activity) {
        /**
         * Weak references let the map point at created fragments without keeping them alive after
         * the adapter releases them; creating a position again replaces its entry.
         */
        private val fragmentMap: HashMap<Int, WeakReference<FilePreviewFragment>> = HashMap()

        init {
            // Observes with the activity as lifecycle owner, so updates stop once the activity is
            // destroyed; any change to the list rebinds every page.
            viewModel.previewItems.observe(activity) {
                notifyDataSetChanged()
            }
        }

        /**
         * Zero pages while previewItems has no value.
         */
        override fun getItemCount(): Int = viewModel.previewItems.value?.size ?: 0

        override fun createFragment(position: Int): Fragment {
            return FilePreviewFragment().apply {
                arguments = Bundle().apply { putInt("POSITION", position) }
            }.also {
                fragmentMap[position] = WeakReference(it)
            }
        }

    }

    /**
     * Fills the file-list sheet; its rows are rebound on each showPreviewListBottomSheet through
     * notifyDataSetChanged.
     */
    class FilePreviewListAdapter(
        val activity: FilePreviewActivity,
        private val filePreviewPager: ViewPager2,
        private val viewModel: FilePreviewActivityViewModel
    ) : RecyclerView.Adapter<PreviewListViewHolder>() {

        private val layoutInflater = LayoutInflater.from(activity)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewListViewHolder {
            val layout =
                layoutInflater.inflate(R.layout.zc_file_preview_list_item, parent, false)
            return PreviewListViewHolder(layout)
        }

        /**
         * Unlike the pager adapter, this count needs previewItems to hold a value, because of the
         * non-null assertion.
         */
        override fun getItemCount(): Int = viewModel.previewItems.value!!.size

        override fun onBindViewHolder(holder: PreviewListViewHolder, position: Int) {
            // init is called on the item before its name, extension and type are read, as
            // onPageSelected also does for the page item.
            viewModel.previewItems.value?.get(position)?.let {
                it.init()
            }

            holder.fileNameTextView.text =
                viewModel.previewItems.value?.get(position)?.displayFileNameWithoutExt
            holder.fileTypeTextView.text =
                viewModel.previewItems.value?.get(position)?.fileExtension

            viewModel.previewItems.value?.get(position)?.let { previewItem ->
                when (previewItem.fileType) {
                    FileType.IMAGE -> {
                        holder.apply {
                            thumbnailIcon.visibility = View.GONE
                            thumbnailImageView.visibility = View.VISIBLE
                        }
                        // Cleared first so a recycled row does not keep another file's bitmap when
                        // the memory cache has no entry for this file's display value.
                        holder.thumbnailImageView.setImageDrawable(null)
                        val bitmap = ZCBaseUtil.getBitmapFromDetailViewMemCache(previewItem.recordValue.displayValue)
                        bitmap?.let {
                            holder.thumbnailImageView.setImageBitmap(it)
                        }
                    }

                    // Videos get the image view with its drawable cleared; no thumbnail is loaded
                    // for them here.
                    FileType.VIDEO -> {
                        holder.apply {
                            thumbnailIcon.visibility = View.GONE
                            thumbnailImageView.visibility = View.VISIBLE
                            thumbnailImageView.setImageDrawable(null)
                        }
                    }

                    // Audio gets the music glyph, while XLS, PDF, TEXT and UNKNOWN below share the
                    // generic file glyph.
                    FileType.AUDIO -> {
                        holder.apply {
                            thumbnailIcon.visibility = View.VISIBLE
                            thumbnailImageView.visibility = View.GONE
                            thumbnailIcon.text = activity.getString(R.string.icon_music)
                        }
                    }

                    FileType.XLS -> {
                        holder.apply {
                            thumbnailIcon.visibility = View.VISIBLE
                            thumbnailImageView.visibility = View.GONE
                            thumbnailIcon.text = activity.getString(R.string.icon_file)
                        }
                    }

                    FileType.PDF -> {
                        holder.apply {
                            thumbnailIcon.visibility = View.VISIBLE
                            thumbnailImageView.visibility = View.GONE
                            thumbnailIcon.text = activity.getString(R.string.icon_file)
                        }
                    }

                    FileType.TEXT -> {
                        holder.apply {
                            thumbnailIcon.visibility = View.VISIBLE
                            thumbnailImageView.visibility = View.GONE
                            thumbnailIcon.text = activity.getString(R.string.icon_file)
                        }
                    }

                    FileType.UNKNOWN -> {
                        holder.apply {
                            thumbnailIcon.visibility = View.VISIBLE
                            thumbnailImageView.visibility = View.GONE
                            thumbnailIcon.text = activity.getString(R.string.icon_file)
                        }
                    }

                }
            }

            holder.itemView.apply {
                // The position is captured at bind time. Moving the pager runs onPageSelected when
                // the page differs, and the list sheet then closes.
                setOnClickListener {
                    filePreviewPager.setCurrentItem(position, false)
                    activity.hidePreviewListBottomSheet()
                }
            }
        }

    }

    /**
     * Looks up the four row views once, when the holder is created, so binding only sets their
     * content.
     */
    class PreviewListViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val thumbnailImageView: ImageView = view.findViewById<ImageView>(R.id.thumbnail_image)
        val thumbnailIcon: TextView = view.findViewById<TextView>(R.id.thumbnail_icon)
        val fileNameTextView: ZCCustomTextView =
            view.findViewById<ZCCustomTextView>(R.id.file_name_text_view)
        val fileTypeTextView: ZCCustomTextView =
            view.findViewById<ZCCustomTextView>(R.id.file_type_text_view)
    }

    /**
     * Menu icons are built from icon strings in white at fixed sizes: 24 for the list entry, 20
     * for download, 18 for share and info.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.zc_preview_activty_menu, menu)

        val infoMenuItemDrawable = StateListDrawable().apply {
            val infoMenuItemDisabledDrawable = FontIconDrawable(
                this@FilePreviewActivity,
                getString(R.string.icon_info),
                18,
                ContextCompat.getColor(this@FilePreviewActivity, android.R.color.white)
            ).apply {
                // An alpha of 77 out of 255, about 30 percent opacity, gives the disabled look.
                alpha = 77
            }
            // StateListDrawable picks the first state set that matches, so the disabled entry must
            // come before the empty set, which matches every state.
            addState(intArrayOf(-android.R.attr.state_enabled), infoMenuItemDisabledDrawable)

            val infoMenuItemDrawable = FontIconDrawable(
                this@FilePreviewActivity,
                getString(R.string.icon_info),
                18,
                ContextCompat.getColor(this@FilePreviewActivity, android.R.color.white)
            )
            addState(intArrayOf(), infoMenuItemDrawable)
        }

        val listMenuItem = menu.findItem(R.id.zc_preview_menu_list)
        val downloadMenuItem = menu.findItem(R.id.zc_preview_menu_download)
        val shareMenuItem = menu.findItem(R.id.zc_preview_menu_share)

        listMenuItem.icon = FontIconDrawable(
            this@FilePreviewActivity,
            getString(R.string.icon_calendar_list),
            24,
            ContextCompat.getColor(this@FilePreviewActivity, android.R.color.white)
        )

        downloadMenuItem.icon = FontIconDrawable(
            this@FilePreviewActivity,
            getString(R.string.icon_default_download),
            20,
            ContextCompat.getColor(this@FilePreviewActivity, android.R.color.white)
        )

        shareMenuItem.icon = FontIconDrawable(
            this@FilePreviewActivity,
            getString(R.string.icon_share),
            18,
            ContextCompat.getColor(this@FilePreviewActivity, android.R.color.white)
        )

        // Returning true makes the menu shown.
        return true
    }


    /**
     * Only the list entry is handled here; every other entry, download and share included, goes to
     * the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var isHandled = false
        when (item.itemId) {
            R.id.zc_preview_menu_list -> {
                togglePreviewListBottomSheet()
                isHandled = true
            }

            else -> isHandled = super.onOptionsItemSelected(item)
        }
        return isHandled
    }

    /**
     * Routing the toolbar back layout through onBackPressed means it closes an open sheet before
     * it leaves the screen; a null toolbar leaves the layout without a listener.
     */
    private fun setListenerForToolbarButtons(toolbar: Toolbar?) {
        if (toolbar != null) {
            val actionBarBackCancelIcon = toolbar.findViewById<RelativeLayout>(R.id.backCancelActionLayout)
            actionBarBackCancelIcon.setOnClickListener { onBackPressed() }
        }
    }

    private fun showFileInfoBottomSheet() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        invalidateOptionsMenu()
    }

    /**
     * The list is refreshed on every opening so its rows match previewItems at that moment.
     */
    private fun showPreviewListBottomSheet() {
        filePreviewListBottomSheetBehaviour.state = BottomSheetBehavior.STATE_EXPANDED
        filePreviewListAdapter.notifyDataSetChanged()
        invalidateOptionsMenu()
    }

    /**
     * Acts only when the list sheet is fully expanded and returns whether it hid it; onBackPressed
     * uses that result to decide whether the press was consumed.
     */
    internal fun hidePreviewListBottomSheet(): Boolean {
        return if (filePreviewListBottomSheetBehaviour.state == BottomSheetBehavior.STATE_EXPANDED) {
            filePreviewListBottomSheetBehaviour.state = BottomSheetBehavior.STATE_HIDDEN
            invalidateOptionsMenu()
            true
        } else {
            false
        }
    }

    /**
     * Unlike the list sheet, this hides the info sheet from any state other than hidden, including
     * collapsed, dragging or settling, and returns false only when it was already hidden.
     */
    override fun hideFileInfoBottomSheet(): Boolean {
        return if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            invalidateOptionsMenu()
            true
        } else {
            false
        }
    }

    /**
     * DRAGGING and SETTLING fall to the else branch, so a tap while the sheet is moving does
     * nothing.
     */
    fun toggleFileInfoBottomSheet() {
        when (bottomSheetBehavior.state) {
            BottomSheetBehavior.STATE_EXPANDED,
            BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                hideFileInfoBottomSheet()
            }

            BottomSheetBehavior.STATE_COLLAPSED,
            BottomSheetBehavior.STATE_HIDDEN -> {
                showFileInfoBottomSheet()
            }


            else -> {}
        }
    }

    /**
     * Same state mapping as toggleFileInfoBottomSheet, applied to the list sheet; a tap while it
     * is dragging or settling is ignored.
     */
    private fun togglePreviewListBottomSheet() {
        when (filePreviewListBottomSheetBehaviour.state) {
            BottomSheetBehavior.STATE_EXPANDED,
            BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                hidePreviewListBottomSheet()
            }

            BottomSheetBehavior.STATE_COLLAPSED,
            BottomSheetBehavior.STATE_HIDDEN -> {
                showPreviewListBottomSheet()
            }

            else -> {}
        }
    }

    /**
     * The || stops at the first true, so one press closes at most one sheet, the list before the
     * info sheet, and only when neither closes does the activity go back. Example: with both open,
     * the first press closes the list, the second the info sheet and the third leaves.
     */
    override fun onBackPressed() {
        if (hidePreviewListBottomSheet() || hideFileInfoBottomSheet()) {

        } else {
            super.onBackPressed()
        }
    }

    /**
     * Reports the flag kept by the info sheet's state callback.
     */
    override fun isBottomSheetShowing() = isBottomSheetShowing
    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, isNetworkAvailable: Boolean) {

    }
}
