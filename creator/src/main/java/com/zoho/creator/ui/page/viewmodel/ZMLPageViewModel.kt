/*
 * Holds a ZML page and runs its server calls in viewModelScope: fetching the page into zmlPage,
 * executing a button's function into customFunctionEvent, and reloading related elements' data
 * into releatedElementRefreshEvent. Each call reads zcComponent, set through setPageComponent.
 * Properties built with asyncProperties(provider) keep their provider in a map until the call
 * using them ends, so a failed fetch can still reach its pull-to-refresh callback.
 */
package com.zoho.creator.ui.page.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.page.ZCClientTask
import com.zoho.creator.framework.model.components.page.ZCCustomFunctionResponse
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.utils.JSONParserNew
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ViewModelEvent
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.page.FetchZMLPageAsyncProperties
import com.zoho.creator.ui.page.PageAsyncPropertiesProvider
import com.zoho.creator.framework.api.PageAPI
import com.zoho.creator.zml.android.model.PageAction
import com.zoho.creator.zml.android.model.RelatedElement
import com.zoho.creator.zml.android.model.ZMLPage
import com.zoho.creator.zml.android.parser.ZMLParser
import kotlinx.coroutines.launch

/** A ZML page: fetching it, running its buttons' functions and refreshing its related elements. */
class ZMLPageViewModel(application: Application) : PageBaseViewModel(application) {

    /** The result of refreshing the elements related to a changed record. */
    class RelatedElementRefreshResult(val zmlPage: ZMLPage, val relatedElements: List<RelatedElement>, val isErrorOccurred: Boolean)

    /**
     * Same value as isComponentAvailable; both ask the base class.
     */
    val isInitialzied: Boolean get() = isComponentAvailable()

    /**
     * Renamed because the property's default JVM getter, isComponentAvailable(), would clash with
     * the inherited function of that name.
     */
    @get:JvmName("getComponentAvailableState")
    val isComponentAvailable: Boolean get() = isComponentAvailable()
    val zmlPage = MutableLiveData<ZMLPage>()
    var zcClientTask: ZCClientTask? = null
    val customFunctionEvent = MutableLiveData<ViewModelEvent<ZCCustomFunctionResponse?>>()
    val releatedElementRefreshEvent = MutableLiveData<ViewModelEvent<RelatedElementRefreshResult?>>()
    /**
     * An entry lives from asyncProperties until the call run with those properties removes it.
     */
    private val providers = HashMap<AsyncProperties, PageAsyncPropertiesProvider>()

    fun setPageComponent(component: ZCComponent) {
        zcComponent = component
    }

    /** Properties set up as [provider] says, kept with it for the call. */
    fun asyncProperties(provider: PageAsyncPropertiesProvider): AsyncProperties {
        val properties = asyncProperties { provider.configure(this) }
        providers[properties] = provider
        return properties
    }

    fun fetchZMLPage(properties: AsyncProperties) {
        viewModelScope.launch {
            val page = executeAsync(getApplication(), properties) { ZMLPageFetcher(this@ZMLPageViewModel).fetch() }
            // On a null (failed) result, only a FetchZMLPageAsyncProperties provider is told,
            // through its callbackHandling, that the pull-to-refresh action completed.
            if (page != null) {
                zmlPage.value = page
            } else {
                (providers[properties] as? FetchZMLPageAsyncProperties)?.callbackHandling?.onPullToRefreshActionCompleted()
            }
            // Removed on success and on failure alike, so the map does not keep every call's
            // provider.
            providers.remove(properties)
        }
    }

    /**
     * Runs a button's function on the server; its answer ({"message", "info", "openurl", ...}) is
     * handed to the page.
     */
    fun executeCustomFunction(pageAction: PageAction, properties: AsyncProperties) {
        viewModelScope.launch {
            val response = executeAsync(getApplication(), properties) {
                // A missing elementId is sent as an empty string; args and config may be null.
                val urlPair = PageAPI.V2.getExecuteFunctionURLForZMLPage(zcComponent, pageAction.paramsMap["elementId"] ?: "",
                    pageAction.paramsMap["args"], pageAction.paramsMap["config"])
                val json = JSONParserNew.parseSuccess(NetworkUtil.postURLUsingGETMethod(urlPair, "Execute ZML Function"))
                ZCCustomFunctionResponse().apply {
                    message = json.optString("message")
                    // Both fields take the same "message" value.
                    successMessage = json.optString("message")
                    val info = json.optJSONArray("info")
                    if (info != null) {
                        // Each entry of the "info" array becomes one string, in order; without the
                        // array, infoMsg is left as it was.
                        infoMsg = (0 until info.length()).map { info.getString(it) }
                    }
                    json.optJSONObject("openurl")?.let {
                        openUrlValue = it.optString("url")
                        openUrlIframeName = it.optString("name")
                        // The "window" value is matched to an enum name ignoring case, e.g.
                        // "new_window" gives NEW_WINDOW; an unknown or empty value also gives
                        // NEW_WINDOW.
                        openUrlWindowType = ZCOpenUrl.WindowType.values().firstOrNull { type ->
                            type.name.equals(it.optString("window"), ignoreCase = true)
                        } ?: ZCOpenUrl.WindowType.NEW_WINDOW
                    }
                }
            }
            providers.remove(properties)
            if (response != null) {
                customFunctionEvent.value = ViewModelEvent(response)
            }
        }
    }

    /** Fetches the display data of [relatedElements] again and sets it into the page. */
    fun fetchUpdatedDataForRelatedElements(relatedElements: List<RelatedElement>, properties: AsyncProperties) {
        // Without a loaded page nothing runs and no event is posted.
        val page = zmlPage.value ?: return
        viewModelScope.launch {
            // Only page elements whose elementId appears in relatedElements are refreshed, and
            // they are requested by name.
            val elements = page.getAllElements().filter { element -> relatedElements.any { it.elementId == element.elementId } }
            val done = executeAsync(getApplication(), properties) {
                val data = com.zoho.creator.framework.utils.ZOHOCreatorPageUtil.getDisplayDataForPage(zcComponent, elements.map { it.name })
                ZMLParser.parseAndSetExternalData(elements, data)
                true
            }
            providers.remove(properties)
            // The event is posted either way; isErrorOccurred is true when the block did not
            // return true, which here means executeAsync returned null.
            releatedElementRefreshEvent.value = ViewModelEvent(RelatedElementRefreshResult(page, relatedElements, done != true))
        }
    }
}
