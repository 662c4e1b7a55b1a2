package com.zoho.creator.ui.form

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.SwitchCompat
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCSubField
import com.zoho.creator.ui.base.ExpandableHeightListViewConditions
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView

/**
 * Hosts the views of one form field; setFieldEnabled fades and disables or restores them. Which
 * views it touches depends on the field type and on formLayoutType.
 */
@SuppressLint("ViewConstructor")
class ZCFieldlLayoutAndroid : LinearLayout {

    interface ZCFieldLayoutListener {
        fun onClickOfFieldLayout(zcField: ZCField?)
    }

    interface ZCFieldLayoutDragAndDropListener {
        fun onRemoveAlertLoaded(zcField: ZCField?, cancel: Boolean)
    }

    interface ZCFieldLayoutActionListener {
        fun onClickOfSubFormLoadRecords(zcField: ZCField?)
        fun onClickOfTrigger(zcField: ZCField?)
        fun onClickOfLookup(zcField: ZCField?, lookupType: Int)
        fun onClickOfRemoveAfterSelectBtn(zcField: ZCField?)
        fun onClickOfViewLookupValue(zcField: ZCField?)
        fun onClickOfRawText(zcField: ZCField?)
        fun onClickOfSelectBtn(zcField: ZCField?)
        fun onClickOfLegacySelectBtn(zcField: ZCField?)
        fun onClickOfChangeAddress(zcField: ZCField?)
        fun onClickOfFileUploadTxv(zcField: ZCField?)
        fun onClickOfYesNoBtn(zcField: ZCField?, flag: Int)
        fun onClickOfAreaField(zcField: ZCField?)
        fun onClickOfRawTextAR(zcField: ZCField?)
        fun onClickOfDynamicUrlImage(dynamicImgUrl: String?, errorMsg: String?)
    }

    interface InfoViewListener {
        fun onClickOfInfoView()
    }

    /**
     * Root of the field's inflated views. setFieldEnabled dereferences it with !! in almost every
     * branch, so it must be set before that method is called or a NullPointerException is thrown.
     */
    private var v: View? = null
    private val zcField : ZCField
    /**
     * Checkbox and radio fields that are not lookups and have at most this many choices use the
     * inline tooltip layout instead of the default one.
     */
    private val inlineChoiceMaxCount: Int
    /**
     * Values 2 and 3 take the left-to-right styling path and anything else takes top-to-bottom.
     * The decision checkbox also fades its mandatory view only when this is 1.
     */
    private val formLayoutType: Int
    /**
     * When true, setFieldEnabled leaves the enabled state of fieldValueEditText unchanged for the
     * text-like field types.
     */
    private var isManualEntryEnabled = false

    /**
     * Puts the field into a read-only or editable look. When not editable, the label turns the
     * disabled colour and the value views drop to 30% opacity; passing true reverses this. Field
     * types matched by no branch are left untouched. Every looked-up view id must exist in the
     * inflated layout, because each result is used without a null check.
     */
    @SuppressLint("NewApi")
    fun setFieldEnabled(isEditable : Boolean){

        val zcFieldType = zcField.type
        // Alpha goes from 1.0 to 0.3. With zero duration and fillAfter, the view shows 30% opacity
        // at once and keeps it until clearAnimation() is called. That call is how the editable
        // path restores full opacity. The same Animation instance is started on several views.
        val animReducefadehalf: Animation = AlphaAnimation(1f,0.3f)
        animReducefadehalf.duration = 0 // make duration zero so it works instantly
        animReducefadehalf.fillAfter = true
        // Only the choice-field branch reads this, and it dereferences it with !!.
        val recordValue = zcField.recordValue

        // Single-value and text-like types, including Zia fields and subforms, share one set of
        // view ids.
        if(zcFieldType == ZCFieldType.SINGLE_LINE || zcFieldType == ZCFieldType.DECIMAL || zcFieldType == ZCFieldType.NUMBER || zcFieldType == ZCFieldType.EMAIL
            || zcFieldType == ZCFieldType.FORMULA || zcFieldType == ZCFieldType.CURRENCY || zcFieldType == ZCFieldType.PERCENTAGE
            || zcFieldType == ZCFieldType.MULTI_LINE || zcFieldType == ZCFieldType.RICH_TEXT || zcFieldType == ZCFieldType.EXTERNAL_LINK
            || zcFieldType == ZCFieldType.DATE || zcFieldType == ZCFieldType.TIME || zcFieldType == ZCFieldType.DATE_TIME
            || ZCFieldType.isZiaField(zcFieldType) || zcFieldType == ZCFieldType.SUB_FORM){

                // A read-only subform that already has entries returns here. Nothing is faded or
                // disabled, and label colours and enabled states stay as they were.
                if (!isEditable && zcFieldType == ZCFieldType.SUB_FORM && zcField.subFormEntriesSize > 0){
                    return
            }

            // First child of this layout, so at least one child must be present. Its enabled state
            // is toggled below, separately from the inner value views.
            val field_layout = getChildAt(0)
            val fieldValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDispalyName)
            val ToolTipView = v!!.findViewById<LinearLayout>(R.id.ToolTipView)

            // Left-to-right fades each inner view on its own, while top-to-bottom fades the whole
            // fieldLayout in one call.
            if (formLayoutType == 3 || formLayoutType == 2) {
            //Left_to_right
             ToolTipView.isEnabled = isEditable
             // Looked up from this layout rather than from v, unlike the views above.
             val extraInfoLayout = findViewById<LinearLayout>(R.id.extraInfoLayout)
            if (!isEditable) {
                fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                fieldValueEditText.startAnimation(animReducefadehalf)
                ToolTipView.startAnimation(animReducefadehalf)
                extraInfoLayout.startAnimation(animReducefadehalf)
            } else {
                // The left-to-right label returns to a fixed resource colour, whereas
                // top-to-bottom uses the theme colour.
                fieldDisplayName.setTextColor(resources.getColor(R.color.right_left_form_label_font))
                fieldValueEditText.clearAnimation()
                ToolTipView.clearAnimation()
                extraInfoLayout.clearAnimation()
            }
            } else {
            val fieldLayout = findViewById<View>(R.id.fieldLayout)
            //Top_to_bottom
            if (!isEditable) {
                fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                fieldLayout.startAnimation(animReducefadehalf)
            } else {
                // Color.parseColor needs the theme value as hex digits without a leading '#', for
                // example "333333" becomes "#333333". Any other form throws
                // IllegalArgumentException.
                fieldDisplayName.setTextColor(Color.parseColor("#" + ZCTheme.getFieldNameColor()))
                fieldLayout.clearAnimation()
            }
            }

            field_layout.isEnabled = isEditable
            // With manual entry on, the edit text's enabled state is controlled elsewhere, so it
            // is not overwritten here.
            if (!isManualEntryEnabled) {
                fieldValueEditText.isEnabled = isEditable
            }
            // Subforms skip the scan button; every other type in this branch must have
            // scanInputButton_ImageView in its layout.
            if (zcFieldType != ZCFieldType.SUB_FORM) {
                val scanInputButtonImageView = v!!.findViewById<View>(R.id.scanInputButton_ImageView)
                scanInputButtonImageView.isEnabled = isEditable
            }

        } else if(zcFieldType == ZCFieldType.URL){

            val field_layout = getChildAt(0)
            val linkValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
            val linkNameEditText = v!!.findViewById<ZCCustomEditText>(R.id.linkNameEdittext)
            val titleEditText = v!!.findViewById<ZCCustomEditText>(R.id.titleEditText)
            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDispalyName)
            val ToolTipView = v!!.findViewById<LinearLayout>(R.id.ToolTipView)
            val extraInfoLayout = findViewById<LinearLayout>(R.id.extraInfoLayout)

            if (formLayoutType == 3 || formLayoutType == 2) {
                //Left_to_right
                ToolTipView.isEnabled = isEditable

                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    linkValueEditText.startAnimation(animReducefadehalf)
                    linkNameEditText.startAnimation(animReducefadehalf)
                    titleEditText.startAnimation(animReducefadehalf)
                    ToolTipView.startAnimation(animReducefadehalf)
                    extraInfoLayout.startAnimation(animReducefadehalf)
                } else {
                    fieldDisplayName.setTextColor(Color.parseColor("#" + ZCTheme.getFieldNameColor()))
                    linkValueEditText.clearAnimation()
                    linkNameEditText.clearAnimation()
                    titleEditText.clearAnimation()
                    ToolTipView.clearAnimation()
                    extraInfoLayout.clearAnimation()
                }
            } else {
                val fieldLayout = findViewById<LinearLayout>(R.id.fieldLayout)
                //Top_to_bottom
                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    fieldLayout.startAnimation(animReducefadehalf)
                } else {
                    fieldDisplayName.setTextColor(Color.parseColor("#" + ZCTheme.getFieldNameColor()))
                    fieldLayout.clearAnimation()
                }
            }

            //Same for above and below
            val scanInputButtonImageView = v!!.findViewById<LinearLayout>(R.id.scanInputButton)
            scanInputButtonImageView.isEnabled = isEditable
            field_layout.isEnabled = isEditable
            linkValueEditText.isEnabled = isEditable
            linkNameEditText.isEnabled = isEditable
            titleEditText.isEnabled = isEditable
            extraInfoLayout.isEnabled = isEditable
        } else if(zcFieldType == ZCFieldType.AR_FIELD){
            val fieldValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDispalyName)
            val arRootView = v!!.findViewById<LinearLayout>(R.id.linearlayoutForARField)
            val ToolTipViewLayout = v!!.findViewById<LinearLayout>(R.id.toolTipViewLayout)
            // Only the label and the value edit text are animated here; the root view's alpha is
            // left as is in this layout.
            if (formLayoutType == 3 || formLayoutType == 2) {


                 if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                     fieldValueEditText.startAnimation(animReducefadehalf)
                     ToolTipViewLayout.setAlpha(0.3f)
                }
                else {
                    fieldDisplayName.setTextColor(Color.parseColor("#" + ZCTheme.getFieldNameColor()))
                     fieldValueEditText.clearAnimation()
                     ToolTipViewLayout.setAlpha(1.0f)
                }
            } else {
                //Top to bottom
                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    // Top-to-bottom fades the whole AR root through its alpha property, which
                    // stays until set back to 1.0f below.
                    arRootView.setAlpha(0.3f)
                    ToolTipViewLayout.setAlpha(0.3f)
                }
                else {
                    fieldDisplayName.setTextColor(Color.parseColor("#" + ZCTheme.getFieldNameColor()))
                    arRootView.setAlpha(1.0f)
                    ToolTipViewLayout.setAlpha(1.0f)
                }
            }

            arRootView.isEnabled = isEditable
            fieldValueEditText.isEnabled = isEditable

        } else if(ZCFieldType.isChoiceField(zcFieldType)){

            // For choice fields the first child is the arrow-button container, and it is enabled
            // or disabled with the rest.
            val arrow_btn_layout = getChildAt(0)
            val fieldValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDisplayName)
            val field_layout = findViewById<View>(R.id.fieldLayout)
            val choiceEditText = v!!.findViewById<ZCCustomEditText>(R.id.allowOtherChoiceEdittext)
            val textViewToShowNoChoiceAvailable = v!!.findViewById<ZCCustomTextView>(R.id.no_choice_available_text)
            var ToolTipView = v!!.findViewById<LinearLayout>(R.id.toolTipViewLayout)
            // Non-lookup checkbox and radio fields swap to the inline tooltip when the choice
            // count fits. For example, with inlineChoiceMaxCount 5, five choices use the inline
            // tooltip and six keep the default. A null recordValue throws here.
            if (!zcField.isLookup() && (zcFieldType == ZCFieldType.CHECKBOXES || zcFieldType == ZCFieldType.RADIO)){
                if (recordValue!!.choices.size <= inlineChoiceMaxCount){
                    ToolTipView = v!!.findViewById<LinearLayout>(R.id.inlineChoiceToolTipViewLayout)
                }
            }
            // The condition is inverted compared with the other branches: this first block is the
            // top-to-bottom path.
            if(formLayoutType != 3 && formLayoutType != 2){
                //TopToBottom
                if(!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    field_layout.startAnimation(animReducefadehalf)
                    // setAlpha changes a lasting view property instead of an animation, so the
                    // else branch must put it back to 1.0f.
                    choiceEditText.setAlpha(0.3f)
                    ToolTipView.setAlpha(0.3f)
                } else {
                    fieldDisplayName.setTextColor(Color.parseColor("#" + ZCTheme.getFieldNameColor()))
                    field_layout.clearAnimation()
                    choiceEditText.setAlpha(1.0f)
                    ToolTipView.setAlpha(1.0f)
                }
            } else {
                //LeftToRight
                val choice_list_view =v!!.findViewById<ExpandableHeightListViewConditions>(R.id.inlineChoiceListView)
                val dropdown_icon_text_view=v!!.findViewById<ZCCustomTextView>(R.id.dropdownIconTextView)
                val choice_AllowOther_Edittext=v!!.findViewById<ZCCustomEditText>(R.id.allowOtherChoiceEdittext)

                // Only the left-to-right path toggles the tooltip's enabled state for choice
                // fields.
                ToolTipView.isEnabled = isEditable

                if(!isEditable){
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    fieldValueEditText.startAnimation(animReducefadehalf)
                    dropdown_icon_text_view.startAnimation(animReducefadehalf)
                    // The inline choice list, the allow-other edit text and the no-choice text are
                    // faded through alpha rather than animation, and are restored to 1.0f when
                    // editable.
                    choice_list_view.setAlpha(0.3f)
                    choice_AllowOther_Edittext.setAlpha(0.3f)
                    textViewToShowNoChoiceAvailable.setAlpha(0.3f)
                    ToolTipView.setAlpha(0.3f)
                }else{
                    fieldDisplayName.setTextColor(Color.parseColor("#"+ZCTheme.getFieldNameColor()))
                    fieldValueEditText.clearAnimation()
                    dropdown_icon_text_view.clearAnimation()
                    choice_list_view.setAlpha(1.0f)
                    choice_AllowOther_Edittext.setAlpha(1.0f)
                    textViewToShowNoChoiceAvailable.setAlpha(1.0f)
                    ToolTipView.setAlpha(1.0f)
                }
            }
            // These three are toggled in both layouts, after the styling above.
            arrow_btn_layout.isEnabled = isEditable
            fieldValueEditText.isEnabled = isEditable
            choiceEditText.isEnabled = isEditable
        } else if(zcFieldType == ZCFieldType.DECISION_CHECK_BOX){

            // Decision checkbox views are looked up from this layout rather than from v.
            val mandatoryView = findViewById<LinearLayout>(R.id.mandatoryAlertView)
            val fieldRootLayout =findViewById<View>(R.id.fieldLayout)
            val switchButton=findViewById<SwitchCompat>(R.id.switchButton)
            val toolTipView = findViewById<LinearLayout>(R.id.ToolTipView)
            val fieldDisplayName = findViewById<ZCCustomTextView>(R.id.fieldDisplayName)

            if (!isEditable) {
                toolTipView.startAnimation(animReducefadehalf)
                fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))

                // The mandatory alert view is faded and restored only when formLayoutType is 1.
                if (formLayoutType == 1) {
                    mandatoryView.startAnimation(animReducefadehalf)
                }
            } else {
                fieldDisplayName.setTextColor(Color.parseColor("#" + ZCTheme.getFieldNameColor()))
                toolTipView.clearAnimation()

                if (formLayoutType == 1) {
                    mandatoryView.clearAnimation()
                }
            }
            fieldRootLayout.isEnabled=isEditable
            // Disabling the switch stops the value from being toggled, while the root layout's
            // enabled state is toggled separately.
            switchButton.isEnabled=isEditable
        } else if (zcFieldType == ZCFieldType.IMAGE && zcField.imageType == 1) {

            val field_layout = getChildAt(0)
            val fieldValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDispalyName)
            val ToolTipView = findViewById<LinearLayout>(R.id.ToolTipView)

            if (formLayoutType == 3 || formLayoutType == 2) {
                //Left to right
                val extraInfoLayout = findViewById<LinearLayout>(R.id.extraInfoLayout)
                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    fieldValueEditText.startAnimation(animReducefadehalf)
                    extraInfoLayout.startAnimation(animReducefadehalf)
                    ToolTipView.startAnimation(animReducefadehalf)
                } else {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.right_left_form_label_font))
                    fieldValueEditText.clearAnimation()
                    extraInfoLayout.clearAnimation()
                    ToolTipView.clearAnimation()
                }
            } else {
                //Top to bottom
                val fieldLayout = findViewById<View>(R.id.fieldLayout)
                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    fieldLayout.startAnimation(animReducefadehalf)
                } else {
                    // Top-to-bottom media-style fields return the label to a fixed resource
                    // colour, not the theme colour used by the text fields.
                    fieldDisplayName.setTextColor(resources.getColor(R.color.android_form_field_display_name_color))
                    fieldLayout.clearAnimation()
                }
            }

            field_layout.isEnabled = isEditable
            fieldValueEditText.isEnabled = isEditable

        } else if (zcFieldType == ZCFieldType.IMAGE || zcFieldType == ZCFieldType.FILE_UPLOAD || zcFieldType == ZCFieldType.VIDEO) {

            val field_layout = getChildAt(0)
            val fieldLayout = findViewById<LinearLayout>(R.id.fieldLayout)
            val fieldValueBeforeSelect = v!!.findViewById<RelativeLayout>(R.id.fieldValueBeforeSelect)
            val linkValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.linkValueEditText)
            val removeLink = v!!.findViewById<LinearLayout>(R.id.removeLink)
            val fieldValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.mediaFieldValueEditText)
            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDispalyName)
            val ToolTipView = findViewById<LinearLayout>(R.id.ToolTipView)
            val previewImageLayout = v!!.findViewById<RelativeLayout>(R.id.previewImageLayout)
            val filePreviewLayout = v!!.findViewById<LinearLayout>(R.id.filePreviewLayout)

            if (formLayoutType == 3 || formLayoutType == 2) {
                //Left to right
                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    fieldValueEditText.startAnimation(animReducefadehalf)
                    linkValueEditText.startAnimation(animReducefadehalf)
                    removeLink.startAnimation(animReducefadehalf)
                    previewImageLayout.startAnimation(animReducefadehalf)
                    filePreviewLayout.startAnimation(animReducefadehalf)
                    ToolTipView.startAnimation(animReducefadehalf)
                    // The video preview image is faded on its own in left-to-right. Other media
                    // types do not touch previewImageView.
                    if (zcFieldType == ZCFieldType.VIDEO) {
                        fieldLayout.findViewById<ImageView>(R.id.previewImageView).startAnimation(animReducefadehalf)
                    }
                } else {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.right_left_form_label_font))
                    fieldValueEditText.clearAnimation()
                    linkValueEditText.clearAnimation()
                    removeLink.clearAnimation()
                    previewImageLayout.clearAnimation()
                    filePreviewLayout.clearAnimation()
                    ToolTipView.clearAnimation()
                    if (zcFieldType == ZCFieldType.VIDEO) {
                        fieldLayout.findViewById<ImageView>(R.id.previewImageView).clearAnimation()
                    }
                }
            } else {
                //Top to bottom
                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    fieldLayout.startAnimation(animReducefadehalf)
                } else {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.android_form_field_display_name_color))
                    fieldLayout.clearAnimation()
                }
            }

            linkValueEditText.isEnabled = isEditable
            removeLink.isEnabled = isEditable
            filePreviewLayout.isEnabled = isEditable
            fieldValueEditText.isEnabled = isEditable
            field_layout.isEnabled = isEditable
            previewImageLayout.isEnabled = isEditable
            fieldValueBeforeSelect.isEnabled = isEditable
            fieldLayout.isEnabled = isEditable
            // Only video has previewImageView toggled, so other media layouts need not contain it.
            if (zcFieldType == ZCFieldType.VIDEO) {
                fieldLayout.findViewById<ImageView>(R.id.previewImageView).isEnabled = isEditable
            }

        } else if(zcFieldType == ZCFieldType.SIGNATURE){

            val field_layout = getChildAt(0)
            // Looked up from this layout while the other signature views come from v.
            val fieldValueEditText = findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
            val signatureContainerLayout = v!!.findViewById<LinearLayout>(R.id.signatureContainerLayout)
            val signatureImageView = v!!.findViewById<ImageView>(R.id.signatureImageView)
            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDispalyName)
            val ToolTipView = findViewById<LinearLayout>(R.id.ToolTipView)
            if(formLayoutType == 3 || formLayoutType == 2){
                //LeftToRight
               val signatureAfterSelectLayout =v!!.findViewById<LinearLayout>(R.id.signatureAfterSelectLayout)
                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    fieldValueEditText.startAnimation(animReducefadehalf)
                    signatureAfterSelectLayout.startAnimation(animReducefadehalf)
                    ToolTipView.startAnimation(animReducefadehalf)
                } else {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.right_left_form_label_font))
                    fieldValueEditText.clearAnimation()
                    signatureAfterSelectLayout.clearAnimation()
                    ToolTipView.clearAnimation()
                }
            } else {
                //TopToBottom
                val fieldLayout = findViewById<LinearLayout>(R.id.fieldLayout)
                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    fieldLayout.startAnimation(animReducefadehalf)
                } else {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.android_form_field_display_name_color))
                    fieldLayout.clearAnimation()
                }
            }
            field_layout.isEnabled = isEditable
            fieldValueEditText.isEnabled = isEditable
            signatureImageView.isEnabled = isEditable
            signatureContainerLayout.isEnabled = isEditable

        }else if(zcFieldType == ZCFieldType.AUDIO){

            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDispalyName)
            val ToolTipView = findViewById<LinearLayout>(R.id.ToolTipView)
            val field_layout = getChildAt(0)
            val fieldLayout = findViewById<LinearLayout>(R.id.fieldLayout)
            // The audio view before selection shares the fieldValueBeforeSelect id with the media
            // branch.
            val audioValueBeforeSelect = v!!.findViewById<RelativeLayout>(R.id.fieldValueBeforeSelect)
            val fieldValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.mediaFieldValueEditText)
            val playBackLayout = v!!.findViewById<LinearLayout>(R.id.playBackLayout)
            val playBackLayoutContainer = v!!.findViewById<LinearLayout>(R.id.playBackLayoutContainer)
            if (formLayoutType == 3 || formLayoutType == 2) {
                //Left to right
                if(!isEditable){
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    fieldValueEditText.startAnimation(animReducefadehalf)
                    playBackLayout.startAnimation(animReducefadehalf)
                    playBackLayoutContainer.startAnimation(animReducefadehalf)
                    ToolTipView.startAnimation(animReducefadehalf)
                }else{
                    fieldDisplayName.setTextColor(resources.getColor(R.color.right_left_form_label_font))
                    fieldValueEditText.clearAnimation()
                    playBackLayout.clearAnimation()
                    playBackLayoutContainer.clearAnimation()
                    ToolTipView.clearAnimation()
                }
            } else {
                //TopToBottom
                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    fieldLayout.startAnimation(animReducefadehalf)
                } else {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.android_form_field_display_name_color))
                    fieldLayout.clearAnimation()
                }
            }


            // Playback and pre-select views are disabled in both layouts, so audio cannot be
            // recorded or played while read-only.
            fieldLayout.isEnabled=isEditable
            field_layout.isEnabled = isEditable
            fieldValueEditText.isEnabled = isEditable
            playBackLayout.isEnabled = isEditable
            playBackLayoutContainer.isEnabled = isEditable
            audioValueBeforeSelect.isEnabled = isEditable


        } else if(zcFieldType == ZCFieldType.NAME){

            val field_layout = getChildAt(0)
            val lastLayout = field_layout.findViewById<View>(R.id.fieldLayout)
            val prefixEditText = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextPrefix)
            val firstNameEditText = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextFirstName)
            val lastNameEditText = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextLastName)
            val suffixEditText = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextSuffix)
            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDisplayName)
            val toolTip = findViewById<LinearLayout>(R.id.toolTipLayout)
            // Enabled state is set before styling. When editable, the sub-field loop below then
            // overrides it for each sub-field, so this bulk assignment must come first.
            field_layout.isEnabled=isEditable
            firstNameEditText.isEnabled = isEditable
            lastNameEditText.isEnabled = isEditable
            suffixEditText.isEnabled = isEditable
            prefixEditText.isEnabled = isEditable
            toolTip.isEnabled = isEditable
            if(!isEditable){
                fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                if (formLayoutType == 3 || formLayoutType == 2) {
                // LeftToRight
                prefixEditText.startAnimation(animReducefadehalf)
                firstNameEditText.startAnimation(animReducefadehalf)
                lastNameEditText.startAnimation(animReducefadehalf)
                suffixEditText.startAnimation(animReducefadehalf)
                toolTip.startAnimation(animReducefadehalf)
                } else {
                    // Top-to-bottom fades the whole fieldLayout, holding all name parts, in one
                    // call.
                    lastLayout.startAnimation(animReducefadehalf)
                }
            } else {
                fieldDisplayName.setTextColor(Color.parseColor("#" + ZCTheme.getFieldNameColor()))
                // Both layouts' fades are cleared, because either may have been applied earlier.
                prefixEditText.clearAnimation()
                firstNameEditText.clearAnimation()
                lastNameEditText.clearAnimation()
                suffixEditText.clearAnimation()
                toolTip.clearAnimation()
                lastLayout.clearAnimation()
                // Sub fields disabled individually stay faded and non-editable
                for (i in 0 until zcField.zcSubFieldsList.size) {
                    if (zcField.zcSubFieldsList.get(i) != null) {
                        if ((zcField.zcSubFieldsList.get(i) as ZCSubField).getSubFieldLinkName() == zcField.prefixLabelName) {
                            if ((zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()) {
                                prefixEditText.startAnimation(animReducefadehalf)
                            } else {
                                prefixEditText.clearAnimation()
                            }
                            // Enabled state follows the sub-field flag directly. A disabled prefix
                            // therefore stays read-only while the name as a whole is editable.
                            prefixEditText.isEnabled = !(zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()
                        } else if ((zcField.zcSubFieldsList.get(i) as ZCSubField).getSubFieldLinkName() == zcField.firstNameLabelName) {
                            if ((zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()) {
                                firstNameEditText.startAnimation(animReducefadehalf)
                            } else {
                                firstNameEditText.clearAnimation()
                            }
                            firstNameEditText.isEnabled = !(zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()
                        } else if ((zcField.zcSubFieldsList.get(i) as ZCSubField).getSubFieldLinkName() == zcField.lastNameLabelName) {
                            if ((zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()) {
                                 lastNameEditText.startAnimation(animReducefadehalf)
                            } else {
                                lastNameEditText.clearAnimation()
                            }
                            lastNameEditText.isEnabled = !(zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()
                        } else if ((zcField.zcSubFieldsList.get(i) as ZCSubField).getSubFieldLinkName() == zcField.suffixLabelName) {
                            if ((zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()) {
                                 suffixEditText.startAnimation(animReducefadehalf)
                            } else {
                                suffixEditText.clearAnimation()
                            }
                            suffixEditText.isEnabled = !(zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()
                        }
                    }
                }
            }
        }
        else if(zcFieldType == ZCFieldType.ADDRESS){

            val field_layout = getChildAt(0)
            val lastLayout = field_layout.findViewById<View>(R.id.fieldLayout)
            val address_line1_layout = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextAddressLine1)
            val address_line2_layout = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextAddressLine2)
            val cityEditText = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextCity)
            val stateEditText = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextState)
            val postalCodeEditText = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextPostalCode)
            val countryEditText = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextCountry)
            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDisplayName)
            val toolTipLayout = findViewById<LinearLayout>(R.id.toolTipLayout)
            val backgroundForLatLong = v!!.findViewById<View>(R.id.backgroundForLatLong)
            val fieldValueLatLng = v!!.findViewById<ZCCustomTextView>(R.id.fieldValueLatLng)
            val locationIcon = v!!.findViewById<ZCCustomTextView>(R.id.location_icon)
            val latLngValueInfo = v!!.findViewById<ZCCustomTextView>(R.id.latLngValueInfo)
            // All address parts and the latitude/longitude views are toggled together before
            // styling. When editable, the loop below re-disables individual parts.
            field_layout.isEnabled=isEditable
            address_line1_layout.isEnabled = isEditable
            address_line2_layout.isEnabled = isEditable
            cityEditText.isEnabled = isEditable
            stateEditText.isEnabled = isEditable
            postalCodeEditText.isEnabled = isEditable
            countryEditText.isEnabled = isEditable
            backgroundForLatLong.isEnabled = isEditable
            latLngValueInfo.isEnabled = isEditable
            toolTipLayout.isEnabled = isEditable
            fieldValueLatLng.isEnabled = isEditable
            locationIcon.isEnabled = isEditable
            if(!isEditable){
                fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))

                // In left-to-right every address part and latitude/longitude view is faded
                // separately; top-to-bottom fades the whole fieldLayout.
                if (formLayoutType == 3 || formLayoutType == 2) {
                    // LeftToRight
                    address_line1_layout.startAnimation(animReducefadehalf)
                    address_line2_layout.startAnimation(animReducefadehalf)
                    cityEditText.startAnimation(animReducefadehalf)
                    countryEditText.startAnimation(animReducefadehalf)
                    postalCodeEditText.startAnimation(animReducefadehalf)
                    stateEditText.startAnimation(animReducefadehalf)
                    backgroundForLatLong.startAnimation(animReducefadehalf)
                    latLngValueInfo.startAnimation(animReducefadehalf)
                    toolTipLayout.startAnimation(animReducefadehalf)
                    fieldValueLatLng.startAnimation(animReducefadehalf)
                    locationIcon.startAnimation(animReducefadehalf)
                }else{
                    lastLayout.startAnimation(animReducefadehalf)
                }
            }else{
                fieldDisplayName.setTextColor(Color.parseColor("#" + ZCTheme.getFieldNameColor()))
                address_line1_layout.clearAnimation()
                address_line2_layout.clearAnimation()
                cityEditText.clearAnimation()
                countryEditText.clearAnimation()
                postalCodeEditText.clearAnimation()
                stateEditText.clearAnimation()
                backgroundForLatLong.clearAnimation()
                latLngValueInfo.clearAnimation()
                toolTipLayout.clearAnimation()
                fieldValueLatLng.clearAnimation()
                locationIcon.clearAnimation()
                // Cleared in both layouts, since either may have been faded earlier.
                lastLayout.clearAnimation()
                // Sub fields disabled individually stay faded and non-editable
                for (i in 0 until zcField.zcSubFieldsList.size) {
                    if (zcField.zcSubFieldsList.get(i) != null) {
                        if ((zcField.zcSubFieldsList.get(i) as ZCSubField).getSubFieldLinkName() == zcField.addressLine1LabelName) {
                            if ((zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()) {
                                address_line1_layout.startAnimation(animReducefadehalf)
                            } else {
                                address_line1_layout.clearAnimation()
                            }
                            address_line1_layout.isEnabled = !(zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()
                        } else if ((zcField.zcSubFieldsList.get(i) as ZCSubField).getSubFieldLinkName() == zcField.addressLine2LabelName) {
                            if ((zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()) {
                                address_line2_layout.startAnimation(animReducefadehalf)
                            } else {
                                address_line2_layout.clearAnimation()
                            }
                            address_line2_layout.isEnabled = !(zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()

                        } else if ((zcField.zcSubFieldsList.get(i) as ZCSubField).getSubFieldLinkName() == zcField.districtCityLabelName) {
                            if ((zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()) {
                                 cityEditText.startAnimation(animReducefadehalf)
                            } else {
                                cityEditText.clearAnimation()
                            }
                            cityEditText.isEnabled = !(zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()
                        } else if ((zcField.zcSubFieldsList.get(i) as ZCSubField).getSubFieldLinkName() == zcField.stateProvinceLabelName) {
                            if ((zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()) {
                                stateEditText.startAnimation(animReducefadehalf)
                            } else {
                                stateEditText.clearAnimation()
                            }
                            stateEditText.isEnabled = !(zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()

                        } else if ((zcField.zcSubFieldsList.get(i) as ZCSubField).getSubFieldLinkName() == zcField.postalCodeLabelName) {
                            if ((zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()) {
                                 postalCodeEditText.startAnimation(animReducefadehalf)
                            } else {
                                postalCodeEditText.clearAnimation()
                            }
                            postalCodeEditText.isEnabled = !(zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()
                        } else if ((zcField.zcSubFieldsList.get(i) as ZCSubField).getSubFieldLinkName() == zcField.countryLabelName) {
                            if ((zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()) {
                                 countryEditText.startAnimation(animReducefadehalf)
                            } else {
                                countryEditText.clearAnimation()
                            }
                            countryEditText.isEnabled = !(zcField.zcSubFieldsList.get(i) as ZCSubField).isSubFieldDisabled()
                        }
                    }
                }
            }
        }
        else if(zcFieldType == ZCFieldType.PHONE_NUMBER){

            // Phone numbers have separate dial-code and number edit texts plus a contacts icon,
            // and all are toggled together below.
            val field_layout = getChildAt(0)
            val lastLayout = field_layout.findViewById<View>(R.id.fieldLayout)
            val dialCodeEditText = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextDialCode)
            val phoneNumberEditText = field_layout.findViewById<ZCCustomEditText>(R.id.fieldValueEditTextPhoneNumber)
            val contactsIconTextView = v!!.findViewById<ZCCustomTextView>(R.id.contacts_icon)
            val fieldDisplayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDisplayName)
            val ToolTipView = findViewById<LinearLayout>(R.id.ToolTipView)
            if(formLayoutType == 3 || formLayoutType == 2){
                //LeftToRight
                ToolTipView.isEnabled = isEditable
                if(!isEditable){
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    dialCodeEditText.startAnimation(animReducefadehalf)
                    phoneNumberEditText.startAnimation(animReducefadehalf)
                    contactsIconTextView.startAnimation(animReducefadehalf)
                    ToolTipView.startAnimation(animReducefadehalf)
                }else{
                    fieldDisplayName.setTextColor(Color.parseColor("#"+ZCTheme.getFieldNameColor()))
                    dialCodeEditText.clearAnimation()
                    phoneNumberEditText.clearAnimation()
                    contactsIconTextView.clearAnimation()
                    ToolTipView.clearAnimation()
                }
            } else {
                //TopToBottom
                if (!isEditable) {
                    fieldDisplayName.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    lastLayout.startAnimation(animReducefadehalf)
                } else {
                    fieldDisplayName.setTextColor(Color.parseColor("#" + ZCTheme.getFieldNameColor()))
                    lastLayout.clearAnimation()
                }
            }
            field_layout.isEnabled=isEditable
            dialCodeEditText.isEnabled = isEditable
            phoneNumberEditText.isEnabled = isEditable
            // Disabling the contacts icon stops the number from being picked from contacts while
            // read-only.
            contactsIconTextView.isEnabled = isEditable
        }

    }

}
