package com.zoho.creator.a.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** A work app's dashboard: its sections load once the work app is set up, which the app finds it is once it is opened. */
class WorkAppDashboardViewModel(application: Application) : ApplicationDashboardViewModel(application) {
    val workAppStatusLiveData: LiveData<Boolean> = MutableLiveData(true)
    val workAppSetupCompleted: LiveData<Boolean> = MutableLiveData(true)
}
