package com.zoho.creator.ui.form

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZOHOCreatorFormUtil
import com.zoho.creator.ui.base.ExpandableHeightListViewConditions
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ar.ARUtil

/**
 * Form field row that renders single-choice and AR model fields, either as an inline list or as a
 * tap target that opens one bottom sheet at a time, tracked in bottomSheetDialogFragment.
 */
class ZCFieldlLayoutAndroid : LinearLayout {

    private val bottomSheetTag: String
    private val inlineChoiceMaxCount: Int
    internal var mActivity: AppCompatActivity? = null
    private var recValue: ZCRecordValue? = null
    private var v: View? = null
    private var bottomSheetDialogFragment: BottomSheetDialogFragment? = null;

    private val formLayoutType: Int

    private var scale: Float = 0f

    /**
     * Wires the AR field's tap targets to open the AR model picker sheet, and shows the field
     * description as a tooltip when descriptiontype is 2.
     */
    fun buildARBottomSheet() {
        var fieldValueEditText: ZCCustomEditText = v!!.findViewById(R.id.fieldValueEditText)
        var fieldValueBeforeSelect: View = v!!.findViewById(R.id.fieldValueBeforeSelect)
        var mandatoryAlertView: LinearLayout = v!!.findViewById(R.id.mandatoryAlertView)
        var toolTipViewLayout: LinearLayout = v!!.findViewById(R.id.toolTipViewLayout)

        val clickListener = OnClickListener {
            requestFocus()

            // Any open soft keyboard is dismissed before the sheet is shown.
            if(mActivity!!.currentFocus != null){
                val inputManager = mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(mActivity!!.currentFocus!!.windowToken, 0)
            }

            if (mandatoryAlertView.visibility == View.VISIBLE) {
                mandatoryAlertView.visibility = View.GONE
                // Dropdowns keep their colour filter when the mandatory alert is hidden; other
                // types have it cleared.
                if (zcField.type != ZCFieldType.DROPDOWN) {
                    clearColorFiter(fieldValueEditText)
                }
            }

            if (zcField.isSubformField) {
                // Subform fields register this layout under a key built from the field name before
                // the picker opens.
                ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT${zcField.fieldName}", this)
            }
            // A sheet that is still visible blocks a second one from being opened by repeated
            // taps.
            if (bottomSheetDialogFragment?.isVisible == true) {
                return@OnClickListener
            }
            bottomSheetDialogFragment = ARModelBottomSheetFragment(fragment, recValue!!, buildARBottomSheetClickListener(this)!!)
            bottomSheetDialogFragment!!.show(mActivity!!.supportFragmentManager, bottomSheetTag)
        }
        fieldValueBeforeSelect.setOnClickListener(clickListener)
        fieldValueEditText.setOnClickListener(clickListener)

        if(zcField.descriptiontype == 2){
            toolTipViewLayout.visibility = View.VISIBLE
            val toolTip = toolTipViewLayout.findViewById<ZCCustomTextView>(R.id.ToolTipTextView)

            // Layout types 2 and 3 pad the tooltip. The padding is 5 units times scale, rounded to
            // pixels; for example, scale 2.0 gives (10.5).toInt() = 10 px.
            if(formLayoutType == 3 || formLayoutType == 2){
                toolTip.setPaddingRelative((5 * scale + 0.5).toInt(), 0, (5 * scale + 0.5).toInt(), (5 * scale + 0.5).toInt())
            }

            toolTip.text = zcField.getDescriptionMessage()
            toolTip.setTextColor(resources.getColor(R.color.form_tooltip_message_color))

            // In layout types 2 and 3, tapping the tooltip also opens the picker.
            if(formLayoutType == 2 || formLayoutType == 3){
                toolTipViewLayout.setOnClickListener(clickListener)
            }
        }
    }

    /**
     * Shows the selected AR model's name, thumbnail and annotation marker, or resets to the empty
     * state when no model is selected.
     */
    fun setValueToARField(recordValue: ZCRecordValue) {
        val arModel = recordValue.selectedARModel
        if(arModel == null){
            v!!.findViewById<ZCCustomTextView>(R.id.modelNameTextView).text = ""
            v!!.findViewById<ImageView>(R.id.ar_model_thumbnail_imageview).setImageResource(0)
            val fieldValueBeforeSelect = v!!.findViewById<View>(R.id.fieldValueBeforeSelect)
            val fieldValueAfterSelect = v!!.findViewById<View>(R.id.fieldValueAfterSelect)
            fieldValueBeforeSelect.visibility = View.VISIBLE
            fieldValueAfterSelect.visibility = View.GONE
            return
        }
        val rootView = v ?: return
        val fieldValueBeforeSelect = rootView.findViewById<View>(R.id.fieldValueBeforeSelect)
        val fieldValueAfterSelect = rootView.findViewById<View>(R.id.fieldValueAfterSelect)
        fieldValueBeforeSelect.visibility = View.GONE
        fieldValueAfterSelect.visibility = View.VISIBLE
        val modelNameTextView = rootView.findViewById<ZCCustomTextView>(R.id.modelNameTextView)
        modelNameTextView.text = arModel.name
        val modelThumbnailImageView: ImageView = rootView.findViewById(R.id.ar_model_thumbnail_imageview)
        var previewImageURLPair: URLPair = ZOHOCreatorFormUtil.arAssetFileDownloadURL(zcField, arModel.thumbnailFileKey)
        var imageUrlGlide = ZCBaseUtilKt.getGlideUrl(previewImageURLPair)
        // The thumbnail is requested only when a Glide URL can be built; a failed load shows the
        // placeholder image.
        if (imageUrlGlide != null) {
            var glide = ZCBaseUtilKt.getGlideRequestManager(fragment.context!!)
            var requestBuilder = glide.load(imageUrlGlide).error(R.drawable.ic_imageplaceholder)
            requestBuilder.into(modelThumbnailImageView)
        }

        val field = zcField
        val arAnnotationNotifier = rootView.findViewById<View>(R.id.arAnnotationNotifier)
        if(arModel.hasAnnotations()){
            arAnnotationNotifier.visibility = View.VISIBLE
        } else {
            arAnnotationNotifier.visibility = View.GONE
        }
        // Tapping the selected model first checks device AR support, and the callback receives the
        // record, view and model.
        fieldValueAfterSelect.setOnClickListener {
            ARUtil.isDeviceSupportAR(mActivity!!, setValueToARFieldCallback(recordValue, fieldValueAfterSelect, arModel))
        }
        // Selecting a model runs field rules and the user-input hook, just as a choice change
        // does.
        arFieldRulesAndOnUserInput(field)
    }

    fun arFieldRulesAndOnUserInput(field: ZCField) {
        // Field actions run only for condition fields that have actions, and the form UI is
        // rebuilt after them. The user-input check runs in every case.
        if (field.isFieldActionsExists && field.isConditionField) {
            field.executeFieldActions()
            fragment.reBuildUI()
        }
        fragment.checkAndCallOnUserInput(field)
    }

    /**
     * Builds a single-choice field. Small non-lookup radio fields render inline; all other cases
     * use a bottom sheet picker.
     */
    fun buildSingleChoiceList(fieldType: ZCFieldType) {

        var fieldValueEditText: ZCCustomEditText = v!!.findViewById(R.id.fieldValueEditText)
        var allowOtherChoiceEditText: ZCCustomEditText = v!!.findViewById(R.id.allowOtherChoiceEdittext)
        var listView: ExpandableHeightListViewConditions = v!!.findViewById(R.id.inlineChoiceListView)
        var displayNameTextView: ZCCustomTextView = v!!.findViewById(R.id.fieldDisplayName)
        var noResultTextView: ZCCustomTextView = v!!.findViewById(R.id.no_choice_available_text)
        var mandatoryAlertView: LinearLayout = v!!.findViewById(R.id.mandatoryAlertView)
        val fieldLayout: View = v!!.findViewById(R.id.fieldLayout)
        val inlineChoiceToolTipViewLayout: LinearLayout = v!!.findViewById(R.id.inlineChoiceToolTipViewLayout)
        val toolTipViewLayout: LinearLayout = v!!.findViewById(R.id.toolTipViewLayout)

        var choiceValue = recValue!!.choiceValue
        var choiceList = recValue!!.choices
        // An empty choice list also passes the size check, so the no-choices text is shown instead
        // of a sheet.
        if (fieldType == ZCFieldType.RADIO && !zcField.isLookup && choiceList.size <= inlineChoiceMaxCount) {
            if(choiceList.size == 0) {
                noResultTextView.visibility = View.VISIBLE
                listView.visibility = View.GONE
                fieldValueEditText.visibility = View.GONE
            } else{
                // The adapter and item click listener are set up only once. Later calls push the
                // new choices into the existing adapter.
                if(listView.adapter == null){
                    noResultTextView.visibility = View.GONE
                    listView.visibility = View.VISIBLE
                    fieldValueEditText.visibility = View.GONE

                    var adapter = SingleSelectAdapter.getInstance(mActivity, recValue!!.choices, recValue!!.choiceValue, false, fieldType, true, formLayoutType)
                    listView.setExpanded(true);
                    listView.setAdapter(adapter)

                    // The "other" text box is shown only while the current value is the
                    // allow-other choice. With no value, its visibility is left as it was.
                    if (choiceValue != null) {
                        if (choiceValue.key == ZCRecordValue.allowOtherChoiceKey) {
                            allowOtherChoiceEditText.setText(recValue!!.otherChoiceValue)
                            allowOtherChoiceEditText.visibility = View.VISIBLE
                        } else {
                            allowOtherChoiceEditText.visibility = View.GONE
                        }
                    }

                    listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                        if (zcField.isSubformField) {
                            ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT${zcField.fieldName}", this)
                        }
                        var choiceList = recValue!!.choices
                        // First tap on the "other" option marks it selected and clears its text. A
                        // tap while it is already selected stores the typed text. In both cases
                        // choiceValue is nulled, and the selection is held by the choice flags
                        // passed to initChoicesToRecValue.
                        if (choiceList[position].getKey() == ZCRecordValue.allowOtherChoiceKey) {
                            fragment.focusHandler(parent, fieldValueEditText, true, false)
                            (parent as ExpandableHeightListViewConditions).setExpanded(true)
                            allowOtherChoiceEditText.visibility = View.VISIBLE
                            if (choiceList[position].isChoiceSelected) {
                                recValue!!.otherChoiceValue = allowOtherChoiceEditText.getText().toString()
                            } else {
                                choiceList[position].isChoiceSelected = true
                                recValue!!.otherChoiceValue = null;
                            }
                            recValue!!.initChoicesToRecValue(choiceList)
                            recValue!!.choiceValue = null
                            refreshAdapter(choiceList, choiceList[position])
                            if (allowOtherChoiceEditText.visibility == View.VISIBLE) {
                                allowOtherChoiceEditText.setText(recValue!!.otherChoiceValue)
                            }
                            view.requestFocus()
                        } else {

                            // Finds the index of the current value and of the "other" option,
                            // which is -1 when the list has none.
                            var preSelectedPos = 0;
                            var allowOtherSelectionPosition = -1;
                            var choiceList = recValue!!.choices

                            for (i in 0..choiceList.size - 1) {
                                if (choiceList[i].key == recValue!!.choiceValue?.key) {
                                    preSelectedPos = i
                                }

                                if (choiceList[i].key == ZCRecordValue.allowOtherChoiceKey) {
                                    allowOtherSelectionPosition = i
                                }
                            }
                            // Picking a different choice moves the selected flag, clears the
                            // "other" option and its text, and hides its input.
                            if (preSelectedPos != position) {
                                recValue!!.choiceValue = choiceList[position]
                                recValue!!.otherChoiceValue = null
                                choiceList[preSelectedPos].isChoiceSelected = false
                                choiceList[position].isChoiceSelected = true
                                if (allowOtherSelectionPosition != -1) {
                                    choiceList[allowOtherSelectionPosition].isChoiceSelected = false;
                                    allowOtherChoiceEditText.setText(null)
                                    allowOtherChoiceEditText.visibility = View.GONE
                                }
                                refreshAdapter(choiceList, choiceList[position])
                            }
                            else if (preSelectedPos == position && allowOtherSelectionPosition == -1) {
                                choiceList[preSelectedPos].isChoiceSelected = false
                                refreshAdapter(choiceList, choiceList[position])
                                recValue!!.choiceValue = null
                                recValue!!.otherChoiceValue = null;
                                allowOtherChoiceEditText.visibility = View.GONE
                            }
                            arFieldRulesAndOnUserInput(zcField)
                            // The debounce subject is created on first use, and each regular
                            // choice tap emits one event into it.
                            if (deBounceSubject == null) {
                                initDeBounceSubject();
                            }
                            deBounceSubject!!.onNext(0)
                        }
                    }
                } else {
                    noResultTextView.visibility = View.GONE
                    listView.visibility = View.VISIBLE
                    fieldValueEditText.visibility = View.GONE
                    // Reuses the existing adapter, so its click listener keeps reading recValue at
                    // tap time.
                    var adapter = listView.getAdapter() as SingleSelectAdapter
                    adapter.setZCChoicesAndSelChoice(choiceList, choiceValue)
                    adapter.notifyDataSetChanged()
                }
            }

            // The tooltip moves under the inline list and the regular tooltip layout is hidden,
            // because the same view may have shown the other mode before.
            if(zcField.descriptiontype == 2){
                toolTipViewLayout.visibility = View.GONE
                inlineChoiceToolTipViewLayout.visibility = View.VISIBLE

                val inlineChoiceToolTipToolTip = inlineChoiceToolTipViewLayout.findViewById<ZCCustomTextView>(R.id.ToolTipTextView)

                if(formLayoutType == 3 || formLayoutType == 2){
                    inlineChoiceToolTipToolTip.setPaddingRelative((5 * scale + 0.5).toInt(), 0, (5 * scale + 0.5).toInt(), (5 * scale + 0.5).toInt())
                }

                inlineChoiceToolTipToolTip.text = zcField.getDescriptionMessage()
                inlineChoiceToolTipToolTip.setTextColor(resources.getColor(R.color.form_tooltip_message_color))
            }
        }
        else {
            noResultTextView.visibility = View.GONE
            listView.visibility = View.GONE
            fieldValueEditText.visibility = View.VISIBLE
            // If the single-select sheet is already open, its choices are refreshed in place
            // instead of the sheet being reopened.
            if (bottomSheetDialogFragment?.isVisible == true
                && bottomSheetDialogFragment is SingleSelectBottomSheetFragment) {
                if (zcField.isSubformField) {
                    ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT${zcField.fieldName}", this)
                }
                var bottomSheetSingleSelectionFragment: SingleSelectBottomSheetFragment = bottomSheetDialogFragment as SingleSelectBottomSheetFragment
                bottomSheetSingleSelectionFragment.refreshChoices()
            }
            val clickListener = OnClickListener {
                requestFocus()
                if(mActivity!!.currentFocus != null){
                    val inputManager = mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(mActivity!!.currentFocus!!.windowToken, 0)
                }

                if (mandatoryAlertView.visibility == View.VISIBLE) {
                    mandatoryAlertView.visibility = View.GONE
                    if (zcField.type != ZCFieldType.DROPDOWN) {
                        clearColorFiter(fieldValueEditText)
                    }
                }

                if (zcField.isSubformField) {
                    ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT${zcField.fieldName}", this)
                }
                // The same guard as in the AR picker prevents stacking sheets on repeated taps.
                if (bottomSheetDialogFragment?.isVisible == true) {
                    return@OnClickListener
                }

                if (fieldType == ZCFieldType.DROPDOWN) {
                    bottomSheetDialogFragment = SingleSelectBottomSheetFragment(fragment, this)
                    bottomSheetDialogFragment!!.show(mActivity!!.supportFragmentManager, bottomSheetTag)
                } else {
                    bottomSheetDialogFragment = ARModelBottomSheetFragment(fragment, recValue!!, buildARBottomSheetClickListener(this)!!)
                    bottomSheetDialogFragment!!.show(mActivity!!.supportFragmentManager, bottomSheetTag)
                }
            }
            fieldLayout.setOnClickListener(clickListener)
            fieldValueEditText.setOnClickListener(clickListener)

            // The reverse of the inline case: the regular tooltip is shown and the inline one is
            // hidden.
            if(zcField.descriptiontype == 2){
                inlineChoiceToolTipViewLayout.visibility = View.GONE
                toolTipViewLayout.visibility = View.VISIBLE

                val toolTip = toolTipViewLayout.findViewById<ZCCustomTextView>(R.id.ToolTipTextView)

                if(formLayoutType == 3 || formLayoutType == 2){
                    toolTip.setPaddingRelative((5 * scale + 0.5).toInt(), 0, (5 * scale + 0.5).toInt(), (5 * scale + 0.5).toInt())
                }

                toolTip.text = zcField.getDescriptionMessage()
                toolTip.setTextColor(resources.getColor(R.color.form_tooltip_message_color))

                if(formLayoutType == 2 || formLayoutType == 3){
                    toolTipViewLayout.setOnClickListener(clickListener)
                }
            }
        }
    }

    val fragment: FormFragment

    val zcField: ZCField
}
