/*
 * Gives Gson the full generic type for deserializing CustomGallery lists.
 */
package com.zoho.zohopulse.main.event

import com.google.gson.reflect.TypeToken
import com.zoho.zohopulse.fileupload.photopicker.CustomGallery

class CustomGalleryListToken : TypeToken<ArrayList<CustomGallery?>?>()
