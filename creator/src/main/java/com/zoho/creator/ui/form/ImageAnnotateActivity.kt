package com.zoho.creator.ui.form

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView

/**
 * An image field's picture (BITMAPIMAGE) with its annotated copy (ANNOTATED_IMAGE) for the field
 * of the CAMERA_FIELD record value. No drawing tools are built, so Done keeps the annotated copy
 * on the field (with IS_UPDATE_ENABLED) as it is.
 */
class ImageAnnotateActivity : ZCBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.ZohoCreatorTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_viewer)
        val toolbar = findViewById<Toolbar>(R.id.toolBar)
        setSupportActionBar(toolbar)
        findViewById<ZCCustomTextView>(R.id.actionBarTitle).text = intent.getStringExtra("ZCFIELD_DISPLAY_NAME") ?: ""
        val annotated = ZCBaseUtil.getUserObject("ANNOTATED_IMAGE") as Bitmap?
        findViewById<ImageView>(R.id.previewImageView).setImageBitmap(annotated ?: ZCBaseUtil.getUserObject("BITMAPIMAGE") as Bitmap?)
        val cancel = toolbar.findViewById<View>(R.id.backCancelActionLayout)
        cancel.visibility = if (intent.getBooleanExtra("IS_CANCEL_REQUIRED", true)) View.VISIBLE else View.INVISIBLE
        cancel.setOnClickListener { finish() }
        if (intent.getBooleanExtra("IS_UPDATE_ENABLED", true)) {
            val done = toolbar.findViewById<View>(R.id.doneActionLayout)
            done.visibility = View.VISIBLE
            done.setOnClickListener {
                val recordValue = ZCBaseUtil.getUserObject("CAMERA_FIELD") as ZCRecordValue?
                if (recordValue != null && annotated != null) {
                    recordValue.annotatedFileValue = annotated
                }
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
