/*
 * Shows a bottom-sheet dialog where the user picks an AR model for a form record value, with
 * models grouped by set in a grid and filtered by a search box. On creation it copies the record's
 * sets into an ARViewModel and asks ARUtil whether the device supports AR. That answer decides two
 * things: whether tapping a model opens the model viewer or selects it directly, and whether the
 * marker-scan button is shown. If the record's choices were never fetched, it starts a load
 * through the view model and refreshes the grid when the observed action event reports success. A
 * selection, made by a direct tap or returned by the viewer or scan activity under request code
 * 56, is written to the record value and the sheet is dismissed. onDismiss then passes the record
 * value and a selected flag to the callback listener.
 */
package com.zoho.creator.ui.form

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.customviews.customrecyclerview.RecyclerItemViewClickListener
import com.zoho.creator.framework.model.ar.ARModel
import com.zoho.creator.framework.model.ar.ARSet
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.CoroutineTaskInvoker
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ar.ARAvailablityCallback
import com.zoho.creator.ui.base.ar.ARUtil
import com.zoho.creator.ui.base.ar.model.ARViewerInputData
import com.zoho.creator.ui.base.ar.model.ARViewerType
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.form.model.ARViewModel

/**
 * Edits the field and AR sets of the given record value and reports to the listener on dismiss;
 * onCreate casts the host activity to ZCBaseActivity, so the fragment must be hosted by one.
 */
class ARModelBottomSheetFragment(private val formFragment: FormFragment, private val recordValue: ZCRecordValue, private val callbackListener: ARFieldBottomSheetCallbackListener) : BottomSheetDialogFragment(), CoroutineTaskInvoker {
    private lateinit var layoutManager: ARModelGridLayoutManager
    private lateinit var fragmentView: View
    lateinit var bottomSheetDialog: Dialog
    var arRecyclerAdapter: ARModelsRecyclerViewAdapter? = null
        private set
    var field: ZCField
        private set
    private var behavior: BottomSheetBehavior<*>? = null
    private var contentLayout: RelativeLayout? = null
    lateinit var noChoiceAvailableLayout: View
    /**
     * Peek height in density-independent units; onCreateDialog multiplies it by scale, so on a
     * density-2.0 screen the sheet peeks at 1000 pixels.
     */
    private var offset: Int = 500
    /**
     * Display density, read in onCreate; it stays 0 until then.
     */
    private var scale = 0f
    var progressBarLayout: RelativeLayout? = null
        private set
    lateinit var arViewModel: ARViewModel
    private var bottomSheet: FrameLayout? = null
    private val defaultSpanCount = 3
    private var isNetworkErrorOccurredOnArStatusCheck = false
    private lateinit var mActivity: ZCBaseActivity
    /**
     * Stays 0 until the ARUtil callback arrives; until then it is not 1, so taps take the non-AR
     * path and the scan button stays hidden.
     */
    private var arSupportedStatus = 0
    private val zcComponent = ZOHOCreator.currentComponent
    /**
     * Reused across keystrokes: each text change clears and refills it, and getSearchResult
     * returns this same list.
     */
    private val searchResult = ArrayList<ARSet>()

    init {
        field = recordValue.field
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        // The view model is scoped to this fragment.
        arViewModel = ViewModelProvider(this).get(ARViewModel::class.java)
        mActivity = activity as ZCBaseActivity
        scale = mActivity.resources.displayMetrics.density
        arViewModel.recordValue = recordValue
        // When the record has no sets, nothing is added here and the view model's list keeps its
        // existing contents.
        if(recordValue.arSets != null) {
            arViewModel.arSets.addAll(recordValue.arSets!!)
        }
        // The callback may arrive before or after onCreateView; the isInitialized check stops it
        // from touching views before inflation, and onCreateView or updateUI refreshes the button
        // later in that case.
        ARUtil.isDeviceSupportAR(mActivity, object : ARAvailablityCallback {
            override fun onARStatusReceived(status: Int, isNetworkError: Boolean) {
                arSupportedStatus = status
                isNetworkErrorOccurredOnArStatusCheck = isNetworkError
                if (this@ARModelBottomSheetFragment::fragmentView.isInitialized) {
                    updateScanButtonVisibility()
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentView = inflater.inflate(R.layout.ar_bottomsheet_layout, container, false)
        contentLayout = fragmentView.findViewById<View>(R.id.content_layout) as RelativeLayout

        noChoiceAvailableLayout = fragmentView.findViewById<LinearLayout>(R.id.no_choice_available_layout)

        progressBarLayout = fragmentView.findViewById<View>(R.id.relativelayout_progressbar) as RelativeLayout


        val titleTextView = fragmentView.findViewById<ZCCustomTextView>(R.id.title_textview)
        titleTextView.text = field.displayName

        val arRecyclerView = fragmentView.findViewById<RecyclerView>(R.id.ar_recyclerview)

        // The adapter is given the view model's own list, so the full list can be restored later
        // from arViewModel.arSets.
        arRecyclerAdapter = ARModelsRecyclerViewAdapter(mActivity, arViewModel.recordValue!!.field, arViewModel.arSets)

        arRecyclerAdapter!!.setItemClickListener( object : RecyclerItemViewClickListener {
            override fun onItemClick(view: View, position: Int, subPosition: Int, holder: RecyclerView.ViewHolder) {

                val selectedModel = arRecyclerAdapter!!.getModel(position)

                // getModel can return null for a position, and taps on such positions are ignored.
                if(selectedModel != null) {

                    // Status 1: AR is available, so the model is opened in the AR viewer
                    if(arSupportedStatus == 1) {
                        // Throws if there is no current component.
                        val arViewerInputData = ARViewerInputData(ZOHOCreator.currentComponent!!)
                        arViewerInputData.inputARModel = selectedModel
                        arViewerInputData.arField = field

                        val arViewerConfig = ZCFormUtil.getARViewerDefaultConfig(ARViewerType.MARKERLESS, field)

                        // Request code 56 is the one onActivityResult checks, so the model chosen
                        // in the viewer comes back there.
                        ARUtil.startActivityForModelViewer(mActivity, this@ARModelBottomSheetFragment, 56, arViewerInputData, arViewerConfig, FormARViewModelHelper::class)
                    }else {
                        // Without AR support, the tapped model is selected directly as a clone
                        // instead of the list item itself.
                        onARModelSelected(selectedModel.clone())
                        // Posted 300 ms later so the default unsupported-or-error handling runs
                        // after dismissal has begun; it uses the activity's content view, or the
                        // decor view when that is missing.
                        Handler().postDelayed({ ARUtil.doDefaultHandlingForARUnsupportOrErrorStatus(mActivity, mActivity.findViewById(android.R.id.content) ?: mActivity.window.decorView, arSupportedStatus, isNetworkErrorOccurredOnArStatusCheck) }, 300)

                    }
                }
            }
        })

        layoutManager = ARModelGridLayoutManager(mActivity, defaultSpanCount, GridLayoutManager.VERTICAL, false)
        // Headers (view type 1) span the whole row and models span one column, so with a span
        // count of 3 each row holds three models.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                val itemViewType = arRecyclerAdapter!!.getItemViewType(position)
                // Set headers take the whole row
                return if(itemViewType == 1) layoutManager.currentSpanCount
                else 1

            }
        }

        arRecyclerView.layoutManager = layoutManager
        arRecyclerView.adapter = arRecyclerAdapter

        registerObserver()
        registerListeners()

        // Fetches only once per record value; once updateUI has set the flag, reopening shows the
        // cached sets directly.
        if(!arViewModel.recordValue!!.isInitialChoiceFetchDone){
            loadARSet()
        }else{
            if (arViewModel.arSets.size == 0) {
                noChoiceAvailableLayout.visibility = View.VISIBLE
                arRecyclerView.visibility = View.GONE
            } else {
                noChoiceAvailableLayout.visibility = View.GONE
                arRecyclerView.visibility = View.VISIBLE
            }

            updateScanButtonVisibility()
        }
        return fragmentView

    }

    /**
     * Receives results from both the model viewer and the marker scan, which share code 56; a
     * cancelled result leaves the selection unchanged, and a missing extra stores null as the
     * selected model.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(resultCode == Activity.RESULT_OK && requestCode == 56){
            val arModel = data?.getParcelableExtra<ARModel>("RESULT_AR_MODEL")
            arViewModel.recordValue!!.selectedARModel = arModel

            arViewModel.isValueSelected = true
            this.dismiss()
        }
    }

    /**
     * Stores the choice and sets isValueSelected so that onDismiss reports a selection.
     */
    private fun onARModelSelected(selectedARModel: ARModel) {
        arViewModel.recordValue!!.selectedARModel = selectedARModel
        arViewModel.isValueSelected = true
        this.dismiss()
    }

    private fun loadARSet() {
        // The progress bar id carried here is read back by the observer to show and hide that
        // view.
        val asyncProperties = asyncProperties(this@ARModelBottomSheetFragment) {
            progressbarId = R.id.relativelayout_progressbar
        }
        arViewModel.loadARSet(asyncProperties)
    }

    /**
     * Runs on a successful load: it pushes the sets to the adapter, toggles the empty state and
     * the scan button, and marks the record's initial fetch as done.
     */
    private fun updateUI() {
        arRecyclerAdapter?.setARSets(arViewModel.arSets, false)
        val view = fragmentView.findViewById<RecyclerView>(R.id.ar_recyclerview)

        if (arViewModel.arSets.size == 0) {
            noChoiceAvailableLayout.visibility = View.VISIBLE
            view.visibility = View.GONE
        } else {
            noChoiceAvailableLayout.visibility = View.GONE
            view.visibility = View.VISIBLE
        }

        updateScanButtonVisibility()

        arViewModel.recordValue!!.isInitialChoiceFetchDone = true
    }

    /**
     * The scan button shows only when AR is supported and at least one marker set exists; each
     * call sets a new click listener that replaces the previous one.
     */
    private fun updateScanButtonVisibility() {
        val doneBtn = fragmentView.findViewById<View>(R.id.done_btn)
        if(arSupportedStatus == 1) {
            val markerARSets = arViewModel.markerARSets

            if (markerARSets.isNotEmpty()) {

                doneBtn.visibility = View.VISIBLE
                doneBtn.setOnClickListener {

                    ARUtil.startActivityForMarkerScan(mActivity, this, 56,
                            zcComponent!!, field, markerARSets, ZCFormUtil.getARViewerDefaultConfig(ARViewerType.MARKER, field), FormARViewModelHelper::class)

                }
            } else {
                doneBtn.visibility = View.INVISIBLE
            }
        } else {
            doneBtn.visibility = View.INVISIBLE
        }
    }

    private fun registerObserver() {
        // Bound to the view lifecycle, so events are not delivered after the view is destroyed.
        arViewModel.arActionEvent.observe(viewLifecycleOwner, {

            when (it.status) {
                ResourceStatus.LOADING -> {
                    ZCBaseUtil.showProgressBar(context!!, fragmentView.findViewById(it.asyncProperties.progressbarId))
                }

                ResourceStatus.SUCCESS -> {
                    ZCBaseUtil.dismissProgressBar(fragmentView.findViewById((it.asyncProperties.progressbarId)))

                    updateUI()
                }
                // On error only the progress bar is hidden; the list and empty-state visibility
                // are left as they were.
                ResourceStatus.ERROR -> {

                    ZCBaseUtil.dismissProgressBar(fragmentView.findViewById(it.asyncProperties.progressbarId))
                }
                else -> {
                }
            }
        })
    }

    fun getSearchResult(): ArrayList<ARSet> {
        return searchResult
    }

    /**
     * Also resets the done button to an invisible scan icon; updateScanButtonVisibility, called
     * later in onCreateView or updateUI, decides whether it shows.
     */
    private fun registerListeners() {
        val cancel = fragmentView.findViewById<ZCCustomTextView>(R.id.cancel_btn)
        cancel.setOnClickListener{ dismiss() }

        val zcCustomEditText = fragmentView.findViewById<ZCCustomEditText>(R.id.search_edit_Text)
        zcCustomEditText.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if(hasFocus){
                // Expands the sheet 100 ms after the search box gains focus; if no behavior was
                // found in onCreateDialog, nothing happens.
                Handler().postDelayed({ behavior?.state = BottomSheetBehavior.STATE_EXPANDED }, 100)
            }
        }

        val doneBtn = fragmentView.findViewById<TextView>(R.id.done_btn)
        doneBtn.visibility = View.INVISIBLE
        doneBtn.text = mActivity.getString(R.string.icon_card_scan)
        doneBtn.textSize = 20F

        zcCustomEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                println("## start : $start" + " before : $before")
                // One character removed and none added: restore the full sets before the filter
                // below rebuilds the list.
                if(before == 1 && count == 0) {
                    arRecyclerAdapter?.setARSets(arViewModel.arSets, true)
                }
                if(s != null) {

                    searchResult.clear()

                    // Case-insensitive substring match on model names. Sets without a match are
                    // dropped, and matching sets become new ARSets that keep the name, type and
                    // id. For example, "ch" turns a set holding Chair and Table into a copy
                    // holding only Chair. An empty query matches every name, so clearing the box
                    // lists all sets again.
                    for(set in arViewModel.arSets) {

                        val modelList = set.models
                        val searchResultModels = ArrayList<ARModel>()

                        for (model in modelList) {
                            if(model.name.contains(s, true)) {
                                searchResultModels.add(model)
                            }
                        }
                        if (searchResultModels.size > 0 ) {
                            val arSet = ARSet(set.name, set.type, set.id)
                            arSet.models = searchResultModels
                            searchResult.add(arSet)
                        }
                    }

                    arRecyclerAdapter?.setARSets(searchResult, true)

                    // Only the empty-state view is toggled here; the recycler view's visibility is
                    // left as it was.
                    if(searchResult.size > 0){
                        noChoiceAvailableLayout.visibility = View.GONE
                    }else{
                        noChoiceAvailableLayout.visibility = View.VISIBLE
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Sizing waits for the show listener, because the sheet container and measured heights
        // exist only once the dialog is shown.
        bottomSheetDialog = super.onCreateDialog(savedInstanceState)
        bottomSheetDialog.setOnShowListener {
            bottomSheet = (it as BottomSheetDialog).findViewById(R.id.design_bottom_sheet)
            if(bottomSheet != null) {
                this.behavior = BottomSheetBehavior.from(bottomSheet!!)
                behavior!!.peekHeight = (offset * scale).toInt()
                val contentHeight = fragmentView.measuredHeight
                val contentMaxHeight = contentLayout!!.measuredHeight
                // Peek height minus the space taken by views outside the content layout. For
                // example, a peek of 1000, a fragment height of 1200 and a content height of 900
                // give 1000 - 300 = 700.
                val defaultHeight = (offset * scale).toInt() - (contentHeight - contentMaxHeight)
                noChoiceAvailableLayout.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, defaultHeight)
                progressBarLayout!!.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, defaultHeight)
                behavior!!.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Swiping the sheet fully down dismisses the fragment, which still
                        // triggers the onDismiss callback.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            dismiss()
                        }
                    }

                    // Grows the empty-state and progress views linearly between defaultHeight and
                    // the content height as the sheet expands. With 700 and 900, an offset of 0.5
                    // gives 800. Offsets at or below 0 keep defaultHeight.
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        if (slideOffset > 0) {
                            noChoiceAvailableLayout.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (defaultHeight + (contentMaxHeight - defaultHeight) * slideOffset).toInt())
                            progressBarLayout!!.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (defaultHeight + (contentMaxHeight - defaultHeight) * slideOffset).toInt())
                        } else {
                            noChoiceAvailableLayout.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, defaultHeight)
                            progressBarLayout!!.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, defaultHeight)
                        }
                    }
                })
            }else{

                // Without the sheet container no behavior is set up and the sizing is skipped; an
                // analytics event records the case.
                val params: HashMap<String, String?> = HashMap(2)
                params["Error Message"] = "AR design_bottom_sheet is null"
                params["Module"] = "Form"

                ZOHOCreator.addJAnalyticsEvent(12006, params)
            }
        }

        return bottomSheetDialog
    }
    /**
     * Runs for every dismissal, including cancel, so the listener gets isValueSelected as false
     * unless a model was chosen.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        this.callbackListener.arBottomSheetCallBack(arViewModel.recordValue, arViewModel.isValueSelected)
    }

    override fun getFragmentView(): View {
        return fragmentView
    }

    /**
     * On API 23 and above, switches the window to an exit-only animation style before the dialog
     * stops.
     */
    override fun onStop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialog?.window?.setWindowAnimations(com.zoho.creator.ui.base.R.style.ExitOnlyWindowAnimationStyle)
        }
        super.onStop()
    }
}
