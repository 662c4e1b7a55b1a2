package com.zoho.creator.a.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.a.R
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.utils.JSONParserKt
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.common.Resource
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlinx.coroutines.launch

class GalleryAppListViewModel(application: Application) : DashboardOptionBaseViewModel(application) {

    var galleryAppList: List<ZCGalleryApplication>? = null
    val requiredInfoUpdatedLiveData: MutableLiveData<Resource<Boolean>> = MutableLiveData()

    fun fetchRequiredInfo(asyncProperties: AsyncProperties) {
        viewModelScope.launch {
            val isSuccess = executeAsync(getApplication(), asyncProperties, requiredInfoUpdatedLiveData) {
                galleryAppList = fetchGalleryAppList()
                true
            }
            if (isSuccess == true) {
                requiredInfoUpdatedLiveData.postValue(Resource.success(true, asyncProperties))
            }
        }
    }

    internal fun fetchGalleryAppList():List<ZCGalleryApplication>? {
        val stringBuilder = StringBuilder()
        try {
            val inputStream = getApplication<Application>().resources.openRawResource(R.raw.gallery_app_list)
            BufferedReader(InputStreamReader(inputStream)).use { bufferedReader ->
                var line: String? = bufferedReader.readLine()
                while (line != null) {
                    stringBuilder.append(line)
                    stringBuilder.append("\n")
                    line = bufferedReader.readLine()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return JSONParserKt.parseGalleryApplicationListNew(stringBuilder.toString())
    }
}
