/*
 * Runs the splash screen's startup: a signed-in user whose token needs wider API scope gets the
 * token enhanced first, and every other case goes straight to the background load. The background
 * load runs through executeAsync inside a Main-dispatcher coroutine. It fetches the user when
 * needed, loads section lists for bookings, code-signed or work-app builds, and turns handled
 * ZCException types into public state fields instead of failing. The fetched user is then posted
 * through zohoUser, so the state fields are already set when that event arrives.
 */
package com.zoho.creator.a.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.MutableLiveData
import com.zoho.creator.a.AppAPIScopeEnhanceUtil
import com.zoho.creator.a.AutomationOAuthProvider
import com.zoho.creator.a.CreatorOAuthProvider
import com.zoho.creator.a.CreatorOAuthUtil
import com.zoho.creator.a.MobileUtil
import com.zoho.creator.a.MobileUtilNew
import com.zoho.creator.a.ZCreatorApplication
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ViewModelEvent
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SplashViewModel(val applicationInstance: Application) : BaseViewModel(applicationInstance){

    /**
     * Separate from any lifecycle scope, so it is cancelled explicitly in onCleared to stop
     * pending launches once the ViewModel is gone.
     */
    private val mainThreadCoroutineScope = CoroutineScope(Dispatchers.Main)

    private val initialRequiredDataFetchStatusBeforeLogin = MutableLiveData<ViewModelEvent<Boolean>>()
    private val oAuthErrorCode = MutableLiveData<CreatorOAuthProvider.OAuthErrorCode>()
    /**
     * Posted once at the end of every background run, even when the user is null or the run
     * failed.
     */
    val zohoUser = MutableLiveData<ViewModelEvent<ZOHOUser?>>();
    /**
     * Reset to null at the start of each run and set only for exception types 2 and 11.
     */
    var exceptionToHandle : ZCException? = null
    /**
     * Set to true only for exception type 11; nothing in this class sets it back to false.
     */
    var isBookingsAccountErrorOccurred = false
    var isBookingsAppLoadedFromCache = false
    /**
     * Defaults to true; the work-app path sets it to false when more than one application is
     * listed.
     */
    var isSingleCreatorWorkAppFlow = true
    /**
     * True only when a work app finds an empty application list.
     */
    private var isNoCreatorWorkAppInstalled = false
    /**
     * Filled only for exception type 5 in individual or code-signed apps, and the section list is
     * emptied at the same time.
     */
    var errorMessageForIndividualApp : String? = null

    fun setNoCreatorWorkAppInstalled(isNoCreatorWorkAppInstalled : Boolean)
    {
        this.isNoCreatorWorkAppInstalled = isNoCreatorWorkAppInstalled
    }

    /**
     * Scope enhancement is checked only for signed-in users; a signed-out user always goes
     * directly to the background load.
     */
    fun doInitialProcess(asyncProperties: AsyncProperties) {
        val oAuthProvider = CreatorOAuthUtil.getOAuthProvider()
        if(oAuthProvider.isUserSignedIn(applicationInstance)) {
            if (AppAPIScopeEnhanceUtil.isEnhancementRequired(applicationInstance)) {
                // The same properties object reaches the later background run through the
                // enhancement callback, so this flag applies there too.
                asyncProperties.showAlertDialogForErrorOccurredCase = true
                enhanceToken(asyncProperties)
            } else {
                executeDoInBackCodeAndLaunchNextScreen(asyncProperties)
            }
        }else {
            executeDoInBackCodeAndLaunchNextScreen(asyncProperties)
        }


    }

    /**
     * On completion it removes the legacy auth token only if one still exists, then rebuilds the
     * user from stored data before starting the load.
     */
    fun getOAuthTokenCallback(asyncProperties: AsyncProperties) : CreatorOAuthProvider.OAuthTokenCallback{
        return object : CreatorOAuthProvider.OAuthTokenCallback{
            override fun onTokenFetchComplete(result: Bundle?) {
                if(ZOHOUser.getAuthTokenForOAuth() != null)
                    MobileUtilNew.removeAuthTokenDuringMigration(applicationInstance)
                CreatorOAuthUtil.getOAuthProvider().setZohoUserFromUserData(applicationInstance)
                executeDoInBackCodeAndLaunchNextScreen(asyncProperties)
            }

        }
    }

    /**
     * Every path into the load ends here, whether it comes from doInitialProcess, the token
     * callback or token enhancement.
     */
    private fun executeDoInBackCodeAndLaunchNextScreen(properties: AsyncProperties) {
        mainThreadCoroutineScope.launch {
            var tempZohoUser : ZOHOUser? = null
            exceptionToHandle = null
            // This runs on the main thread, before the background work starts.
            MobileUtil.initializeAndStartOfflineSyncingServiceIfRequired(applicationInstance)
            executeAsync(applicationInstance, properties, doInBackCode = {
                try {
                    tempZohoUser = getZohoUserIfRequired()
                    if (MobileUtil.isBookingsService()) {
                        // For bookings, the cache check controls the section fetch: if the
                        // sections are cached, getSectionList gets true and passes false as the
                        // refresh argument.
                        ZOHOCreator.currentApplication = ZOHOCreator.getAppDetailsForBookingsService(true)
                        isBookingsAppLoadedFromCache = MobileUtil.isBookingsAppSectionsCached(
                            ZOHOCreator.currentApplication)
                        getSectionList(ZOHOCreator.currentApplication!!,
                            isBookingsAppLoadedFromCache)
                    } else if (ZCreatorApplication.isCodeSignedApp) {
                        // Code-signed apps allow cached sections only when no network is
                        // available.
                        getSectionList(
                            ZOHOCreator.currentApplication!!,
                            !ZCBaseUtil.isNetworkAvailable(applicationInstance))
                    }
                    doInitialWorkAfterLogin()
                    // Example: three apps give the multi-app flow; one app becomes current and its
                    // sections are loaded without cache; zero apps mark no work app as installed.
                    if(MobileUtil.isWorkApp()) {
                        setNoCreatorWorkAppInstalled(false)
                        val currentApplicationList = ZOHOCreator.getApplicationList(false)
                        if(currentApplicationList.size > 1)
                            isSingleCreatorWorkAppFlow = false
                        else {
                            isSingleCreatorWorkAppFlow = true
                            if (currentApplicationList.size == 1) {
                                ZOHOCreator.currentApplication = currentApplicationList[0]
                                getSectionList(currentApplicationList[0], false)
                            }else{
                                setNoCreatorWorkAppInstalled(true)
                            }
                        }
                    }
                } catch (exception: ZCException)
                {
                    if(MobileUtil.isBookingsService())
                    {
                        // A placeholder bookings application with theme colour 10 is installed so
                        // that a current application still exists after a failure.
                        val application = ZCApplication("", "", "", true, null)
                        application.themeColor = 10
                        application.actualThemeColor = application.themeColor
                        ZOHOCreator.currentApplication = application
                    }

                    // Types 2 and 11 are recorded, type 10 is ignored, and type 5 in individual or
                    // code-signed apps keeps its message. Every other type is rethrown out of
                    // doInBackCode.
                    when (exception.type)
                    {
                        2 ->
                            exceptionToHandle = exception
                        10 -> {
                        }

                        11 ->{
                            exceptionToHandle = exception
                            isBookingsAccountErrorOccurred = true
                        }

                        else -> {
                            if ((ZCBaseUtil.isIndividualMobileCreatorApp(applicationInstance)
                                        || ZCreatorApplication.isCodeSignedApp)
                                && exception.type == 5
                            ) {
                                errorMessageForIndividualApp = exception.message
                                ZOHOCreator.setCurrentSectionList(ArrayList())
                            }
                            else
                                throw exception
                        }

                    }

                }
            })
            // The notification is skipped when the resource is null or its status is ERROR.
            if(screenResource.value?.let { it.status != ResourceStatus.ERROR } == true)
                MobileUtilNew.notifyChineseUserLoginInCreator(applicationInstance, tempZohoUser)
            // Posted after executeAsync returns, so observers see the final state fields.
            zohoUser.postValue(ViewModelEvent(tempZohoUser))
        }


    }

    /**
     * zohoUser still holds the previous run's event here, not the user just fetched, because the
     * new one is posted only after the async block ends.
     */
    @VisibleForTesting
    internal fun doInitialWorkAfterLogin() {
        MobileUtil.doInitialWorkAfterLogin(applicationInstance)
        MobileUtilNew.checkAndCleanInvalidTicketReLogin(
            applicationInstance,zohoUser.value?.peekContent()
        )
    }

    /**
     * When OAuth is disabled, stored credentials are cleared first. The automation provider loads
     * the user from stored data before the network check runs.
     */
    @VisibleForTesting
    internal suspend fun getZohoUserIfRequired(): ZOHOUser? {
        if(!ZOHOCreator.getOAuthImplementationEnabled())
            ZOHOUser.setUserCredentialNull()

        if(CreatorOAuthUtil.getOAuthProvider() is AutomationOAuthProvider) {
            CreatorOAuthUtil.getOAuthProvider().setZohoUserFromUserData(applicationInstance)
        }
        return MobileUtilNew.getZohoUserObjectFromNetworkIfRequired(
                applicationInstance,ZOHOCreator.getOAuthImplementationEnabled()
            )
    }

    /**
     * A stored language is registered for the application before its details are requested;
     * appLinkName and appOwner must be non-null in that case. The cache flag is inverted into the
     * refresh argument.
     */
    @VisibleForTesting
    internal suspend fun getSectionList(
        application: ZCApplication,
        shouldAllowToLoadSectionFromCache: Boolean
    ): List<ZCSection> {

        val selectedLanguage =
            MobileUtil.getUserSelectedLanguageFromSharedPreferences(
                applicationInstance,
                application
            )
        if (selectedLanguage != null) {
            ZOHOCreator.setSelectedLanguageForApplication(
                application.appLinkName!!,
                application.appOwner!!,
                selectedLanguage
            )
        }
        return ZOHOCreator.getSelectedApplicationDetails(
            application,
            !shouldAllowToLoadSectionFromCache
        )
    }

    private fun enhanceToken(asyncProperties: AsyncProperties)
    {

        // The callback ignores the result bundle. It posts a success resource before starting the
        // load, which replaces any earlier screen state.
        val oauthTokenCallback = object : CreatorOAuthProvider.OAuthTokenCallback{
            override fun onTokenFetchComplete(result: Bundle?) {
                screenResource.postValue(Resource.success("", asyncProperties));
                executeDoInBackCodeAndLaunchNextScreen(asyncProperties)
            }

        }

        CreatorOAuthUtil.getOAuthProvider().enhanceToken(applicationInstance,oauthTokenCallback)
    }

    companion object {

    }

    /**
     * Cancelling the scope stops a load that is still running, so no later zohoUser post happens
     * after the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        mainThreadCoroutineScope.cancel()
    }
}
