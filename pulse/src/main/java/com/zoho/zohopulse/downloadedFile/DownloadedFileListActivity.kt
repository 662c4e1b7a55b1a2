/*
 * Shows either the downloaded files or the log files, chosen by the "type" intent extra, and
 * switches between a list and a message panel. onCreate inflates the layout, gets the view model
 * and reads the extras, then bindViewModel asks the view model to load the matching list and
 * observes its LiveData fields. Each observer shows either the recycler view or the error panel
 * and picks the message text. The search menu filters the adapter on each text change, and
 * isSearchClosed is shared between the close listener and the empty-search observer.
 * getIntentValue must run before bindViewModel, because type picks the title, the loader and the
 * messages.
 */
package com.zoho.zohopulse.downloadedFile

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SearchView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.CommonUtils
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.databinding.DownloadedFilesListBinding

class DownloadedFileListActivity :ParentActivity(){
    lateinit var binding: DownloadedFilesListBinding
    /**
     * Obtained through ViewModelProvider(this), so the same instance is returned across
     * configuration changes of this activity.
     */
    private lateinit var downloadedFilesViewModel: DownloadedFilesViewModel
    /**
     * This is true only between closing the search view and the next empty search result or
     * typed query.
     */
    var isSearchClosed: Boolean = false
    lateinit var memberId: String
    lateinit var memberName: String
    /**
     * Set only from the "type" extra; "download" loads downloads, while message choices elsewhere
     * compare against "logs".
     */
    var type:String="download"
        private set
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing true attaches the inflated layout to the parent's container instead of using
        // setContentView.
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.downloaded_files_list,parentContainer, true)
        downloadedFilesViewModel = ViewModelProvider(this).get(DownloadedFilesViewModel::class.java)
        binding.viewModel =downloadedFilesViewModel
        // Lets LiveData bound in the layout update with this activity's lifecycle.
        binding.lifecycleOwner = this
        setSupportActionBar(binding.toolBar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // type must be read before bindViewModel, or the default "download" would decide the
        // loader and the texts.
        getIntentValue()
        setIntentValue()
        bindViewModel()
    }

    /**
     * Starts the load for the current type, then registers one observer per view model signal;
     * each observer sets errorMsgLayout and pointRecyclerView to opposite visibilities.
     */
    private fun bindViewModel() {
        try {
            val viewModel =downloadedFilesViewModel
            if (type =="download"){
                binding.toolbarTitle.text=getString(R.string.downloads)
                viewModel.getDownloadedFileList(applicationContext)
            }else {
                binding.toolbarTitle.text=getString(R.string.logs)
                viewModel.getLogFilesList(applicationContext)
            }
            // A non-empty list goes to the adapter; a null or empty list shows the type-specific
            // "no files" text without moving the blank-slate image.
            viewModel.downloadedFileModel.observe(this, Observer {list->
                    if (list != null && list.size > 0){
                        binding.errorMsgLayout.visibility = View.GONE
                        binding.pointRecyclerView.visibility= View.VISIBLE
                        viewModel.adapter.updateData(list)
                    }
                    else{
                        binding.errorMsgLayout.visibility = View.VISIBLE
                        binding.pointRecyclerView.visibility= View.GONE
                        if (type =="logs")
                            binding.warningMsgTxt.text =  getString(R.string.no_log_files)
                        else
                            binding.warningMsgTxt.text =  getString(R.string.no_downloaded_files)
                    }
            })
            // True shows the generic error text with the image centred; false brings the list
            // back.
            viewModel.somethingWentWrongError.observe(this, Observer {
                if (it){
                    setBlankSlateToCenter()
                    binding.errorMsgLayout.visibility = View.VISIBLE
                    binding.pointRecyclerView.visibility= View.GONE
                    binding.warningMsgTxt.text =  getString(R.string.something_went_wrong)
                }else {
                    binding.errorMsgLayout.visibility = View.GONE
                    binding.pointRecyclerView.visibility= View.VISIBLE
                }

            })
            // Unlike the empty-list branch above, this also re-centres the blank-slate image.
            viewModel.noFilesFound.observe(this, Observer {
                if (it){
                    setBlankSlateToCenter()
                    binding.errorMsgLayout.visibility = View.VISIBLE
                    binding.pointRecyclerView.visibility= View.GONE
                    if (type =="logs")
                        binding.warningMsgTxt.text =  getString(R.string.no_log_files)
                    else
                    binding.warningMsgTxt.text =  getString(R.string.no_downloaded_files)
                }else{
                    binding.errorMsgLayout.visibility = View.GONE
                    binding.pointRecyclerView.visibility= View.VISIBLE
                }
            })

            // For an empty search result, isSearchClosed decides between the centred "no files"
            // text and the "no result" text pinned under the toolbar.
            viewModel.searchNoFilesFound.observe(this, Observer {
                if (it){
                    binding.errorMsgLayout.visibility = View.VISIBLE
                    binding.pointRecyclerView.visibility= View.GONE

                    // After the close listener sets the flag, the next empty result is treated as
                    // "no files" and clears the flag. For example, closing search and then getting
                    // an empty result shows no_downloaded_files centred, while the empty result
                    // after that shows search_no_result.
                    if (isSearchClosed){
                        isSearchClosed = false
                        setBlankSlateToCenter()
                        if (type =="logs")
                            binding.warningMsgTxt.text =  getString(R.string.no_log_files)
                        else
                            binding.warningMsgTxt.text =  getString(R.string.no_downloaded_files)
                    }else{
                        setBlankSlateToTop()
                        binding.warningMsgTxt.text =  getString(R.string.search_no_result)
                    }

                }else{
                    binding.errorMsgLayout.visibility = View.GONE
                    binding.pointRecyclerView.visibility= View.VISIBLE
                }
            })
            // True replaces the list with the network message; the blank-slate position is left as
            // it is.
            viewModel.isNetworkNotAvailable.observe(this, Observer {
                if (it){
                    binding.errorMsgLayout.visibility = View.VISIBLE
                    binding.pointRecyclerView.visibility= View.GONE
                    binding.warningMsgTxt.text = getString(R.string.network_not_available)
                }else{
                    binding.errorMsgLayout.visibility = View.GONE
                    binding.pointRecyclerView.visibility= View.VISIBLE
                }
            })
            // Any emission closes the screen, whatever value it carries.
            viewModel.onBackButtonClicked.observe(this,Observer{
                finish()
            })

        }catch (e:java.lang.Exception){
            PrintStackTrack.printStackTrack(e)
        }

    }
    /**
     * Clears both vertical constraints of the image, then anchors only its top to the toolbar's
     * bottom, so the image sits directly under the toolbar.
     */
    private fun setBlankSlateToTop(){
        val constraintSet =  ConstraintSet()
        constraintSet.clone(binding.parentConstraintLayout)
        constraintSet.clear(R.id.blank_state_image, ConstraintSet.TOP)
        constraintSet.clear(R.id.blank_state_image, ConstraintSet.BOTTOM)
        constraintSet.connect(R.id.blank_state_image, ConstraintSet.TOP, R.id.tool_bar, ConstraintSet.BOTTOM,0)
        constraintSet.applyTo(binding.parentConstraintLayout)
    }
    /**
     * Anchoring top and bottom to the parent centres the image vertically, undoing
     * setBlankSlateToTop.
     */
    private fun setBlankSlateToCenter(){
        val constraintSet =  ConstraintSet()
        constraintSet.clone(binding.parentConstraintLayout)
        constraintSet.clear(R.id.blank_state_image, ConstraintSet.TOP)
        constraintSet.clear(R.id.blank_state_image, ConstraintSet.BOTTOM)
        constraintSet.connect(R.id.blank_state_image, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,0)
        constraintSet.connect(R.id.blank_state_image, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,0)
        constraintSet.applyTo(binding.parentConstraintLayout)
    }
    /**
     * A missing "type" extra leaves the default "download". Errors are printed and the remaining
     * fields keep their current values.
     */
    private fun getIntentValue() {
        try {
            memberId = this.intent?.getStringExtra("memberId").toString()
            memberName = this.intent?.getStringExtra("name").toString()
            type = intent?.getStringExtra("type") ?: "download"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setIntentValue() {
    }


    /**
     * The super result is returned, so the base class still sees every item, including home.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.search -> {
                setSearchMenu(item)
            }
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Wires the search view as soon as the menu is created, so filtering works before the item is
     * ever selected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.people_list_menu, menu)
        val menuItem: MenuItem = menu.findItem(R.id.search)
        setSearchMenu(menuItem)
        return super.onCreateOptionsMenu(menu)
    }
    /**
     * Styles the SearchView by looking up its platform child views through their resource names,
     * then installs the close and query listeners.
     */
    fun setSearchMenu(menuItem: MenuItem) {
        menuItem.icon = CommonUtils.setTintMenuIcon(menuItem, CommonUtils.getHtmlColorCodeFromColor(this, R.color.white))
        val searchView = menuItem.actionView as SearchView
        val id = resources.getIdentifier("android:id/search_button", null, null)
        val close = resources.getIdentifier("android:id/search_close_btn", null, null)

        val searchIcon = searchView.findViewById<ImageView>(id)
        val closeIcon = searchView.findViewById<ImageView>(close)

        // Marks the close so the empty result that follows is shown as "no files" rather than as
        // an empty search. It also centres the image and sets the message at once.
        searchView.setOnCloseListener {
            isSearchClosed = true
            setBlankSlateToCenter()
            if (type =="logs")
                binding.warningMsgTxt.text =  getString(R.string.no_log_files)
            else
                binding.warningMsgTxt.text =  getString(R.string.no_downloaded_files)
            // Returning false leaves the SearchView's own close handling in place.
            false

        }

        searchIcon.setImageResource(R.drawable.search_icon)
        closeIcon.setImageResource(R.drawable.ic_close_grey_800_24dp)
        val searchView_id =
            resources.getIdentifier("android:id/search_src_text", null, null)
        val textView = searchView.findViewById<EditText>(searchView_id)
        try {
            // A null search plate is tolerated by the safe call; other lookup failures are caught
            // and printed.
            val searchPlate = searchView.findViewById<View>(
                searchView.context.resources.getIdentifier(
                    "android:id/search_plate",
                    null,
                    null
                )
            )
            searchPlate?.setBackgroundColor(Color.TRANSPARENT)
            // The SearchView hint is blanked and the hint is set on the inner text field instead.
            searchView.queryHint = ""
            textView.hint = getString(R.string.search)
        } catch (e: java.lang.Exception) {
            PrintStackTrack.printStackTrack(e)
        }
        searchView.setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            // Submitting does nothing extra, because filtering already runs on each text change.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                try {
                    // Only non-empty text clears the flag, so the empty text produced by closing
                    // keeps it set for the observer.
                    if (newText.isNotEmpty()) isSearchClosed = false
                    // Filters only when the attached adapter is a DownloadedFilesListAdapter;
                    // otherwise the text change is ignored.
                    if (binding.pointRecyclerView.adapter is DownloadedFilesListAdapter) {
                        (binding.pointRecyclerView.adapter as DownloadedFilesListAdapter?)!!.filter?.filter(newText)
                    }
                } catch (e: Exception) {
                    PrintStackTrack.printStackTrack(e)
                }
                return false
            }
        })
    }

}
