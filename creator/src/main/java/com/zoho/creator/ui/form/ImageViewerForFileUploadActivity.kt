package com.zoho.creator.ui.form

import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView

/** A field's image full screen (the BITMAPIMAGE user object), titled with the field's name. */
class ImageViewerForFileUploadActivity : ZCBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.ZohoCreatorTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_viewer)
        val toolbar = findViewById<Toolbar>(R.id.toolBar)
        setSupportActionBar(toolbar)
        findViewById<ZCCustomTextView>(R.id.actionBarTitle).text = intent.getStringExtra("ZCFIELD_DISPLAY_NAME") ?: ""
        toolbar.findViewById<android.view.View>(R.id.backCancelActionLayout).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.previewImageView).setImageBitmap(ZCBaseUtil.getUserObject("BITMAPIMAGE") as Bitmap?)
    }
}
