package com.zoho.zohopulse.fileupload.photopicker

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** A picture or file picked from the device. */
data class CustomGallery(
    @Expose @SerializedName("sdcardPath") val sdcardPath: String? = null,
    @Expose @SerializedName("isSeleted") val isSelected: Boolean = false,
)
