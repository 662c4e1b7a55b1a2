/*
 * Loads, in one executeAsync block, the user's application list and the favourite components from
 * the records database, and then posts a single success flag. Screens read zcAppList and
 * favoriteComponentsList only after that flag arrives, because both fields are set inside the
 * block and not through the LiveData.
 */
package com.zoho.creator.a.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.a.MobileUtil
import com.zoho.creator.a.RecordsDBHelper
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.executeAsync
import kotlinx.coroutines.launch

/** The favourites tab: the user's applications and the favourite components the records database keeps. */
class FavoritesViewModel(application: Application) : DashboardOptionBaseViewModel(application) {

    val requiredInfoLiveData = MutableLiveData<Resource<Boolean>>()
    /**
     * Only this view model writes these two fields; they keep their earlier values when a fetch
     * fails.
     */
    var zcAppList: List<ZCApplication> = ArrayList()
        private set
    var favoriteComponentsList: MutableList<ZCComponent>? = null
        private set

    fun fetchRequiredInfo(asyncProperties: AsyncProperties) {
        viewModelScope.launch {
            val isSuccess = executeAsync(getApplication(), asyncProperties, requiredInfoLiveData) {
                // A null app list becomes an empty one, copied into a new ArrayList.
                zcAppList = ArrayList(fetchAppList(false) ?: emptyList())
                favoriteComponentsList = (MobileUtil.initializeAndGetZCRecordsDBHelper(getApplication()) as RecordsDBHelper).getFavoriteComponentsList()
                // The block ends with true so that a successful run gives executeAsync a non-null
                // result to return.
                true
            }
            if (isSuccess == true) {
                requiredInfoLiveData.postValue(Resource.success(true, asyncProperties))
            }
        }
    }
}
