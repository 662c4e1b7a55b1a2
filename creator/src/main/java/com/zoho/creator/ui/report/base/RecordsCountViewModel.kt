package com.zoho.creator.ui.report.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zoho.creator.ui.base.common.Resource

/** A report's record count kept for the activity, so the screens it hosts show the same figure. */
class RecordsCountViewModel : ViewModel() {
    val recordCountLiveData = MutableLiveData<Resource<Int>>()
}
