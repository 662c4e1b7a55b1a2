/*
 * Base for fragments that display a ZCComponent: it binds the host ZCBaseActivity, tracks the
 * component's UI state and passes load results to registered event listeners and to one result
 * callback. onCreate sets the state to LOADING and makes sure a view container exists. A subclass
 * then calls dispatchComponentLoadedState, which sets the state to CREATED only on success.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.os.Bundle
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZCStatus
import com.zoho.creator.framework.utils.ZCStatusCode
import com.zoho.creator.ui.base.common.addIfNotExists
import com.zoho.creator.ui.base.interfaces.EmbeddableTouchActionHelper
import com.zoho.creator.ui.base.interfaces.ZCComponentEventListener
import com.zoho.creator.ui.base.interfaces.ZCEmbeddableComponent
import com.zoho.creator.ui.base.interfaces.ZCFragmentListenerForContainer

abstract class ZCComponentBaseFragment<Properties: ComponentCustomProperties> : ZCFragment(),
        ZCEmbeddableComponent, ZCFragmentListenerForContainer {

    lateinit var mActivity: ZCBaseActivity
        protected set

    var componentUIState: ZCComponentUIState = ZCComponentUIState.UNKNOWN
        private set

    open var embeddableTouchActionHelper: EmbeddableTouchActionHelper? = null

    lateinit var viewContainer: ZCComponentViewContainer

    var zcResultCallback: ZCResultCallback? = null
    @JvmField
    var componentToLoad: ZCComponent? = null
    fun getComponentToLoad(): ZCComponent? = componentToLoad
    var componentEventListeners: ArrayList<ZCComponentEventListener>? = null
        private set

    lateinit var customProperties: Properties

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host is not a ZCBaseActivity, and onCreate
        // repeats the assignment.
        mActivity = activity as ZCBaseActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity as ZCBaseActivity
        componentUIState = ZCComponentUIState.LOADING

        // A container assigned before onCreate is kept; otherwise the default activity container
        // is used.
        viewContainer = if (::viewContainer.isInitialized) {
            viewContainer
        } else {
            ZCComponentViewContainer(ZCComponentViewContainer.Type.DEFAULT_ACTIVITY_CONTAINER)
        }
    }

    fun registerComponentEventListener(eventListener: ZCComponentEventListener) {
        // The list stays null until the first registration, so any dispatch before then reaches no
        // listener.
        componentEventListeners?.let {
            it.addIfNotExists(eventListener)
        } ?: run {
            componentEventListeners = arrayListOf(eventListener)
        }
    }

    fun registerComponentEventListeners(listeners: List<ZCComponentEventListener>) {
        // Registering an empty list while none exist still leaves an empty, non-null list.
        componentEventListeners?.let { eventListener ->
            listeners.forEach {
                eventListener.addIfNotExists(it)
            }
        } ?: run {
            componentEventListeners = arrayListOf<ZCComponentEventListener>().apply {
                listeners.forEach {
                    addIfNotExists(it)
                }
            }
        }
    }

    protected fun dispatchComponentLoadedState(context: Context,
                                               component: ZCComponent?,
                                               exception: ZCException?,
                                               isReload: Boolean) {
        // The exception wins: with both a component and an exception the failure path runs, and
        // with both null nothing is dispatched. A failure leaves componentUIState as it was, for
        // example LOADING.
        if (exception == null && component != null) {
            componentUIState = ZCComponentUIState.CREATED
            componentEventListeners?.forEach {
                it.onComponentLoaded(context, component, isReload)
            }
            zcResultCallback?.onSuccess()
        } else if (exception != null) {
            componentEventListeners?.forEach {
                it.onComponentLoadFailed(context, exception, isReload)
            }
            // The status code is derived from the exception, with ZCStatusCode.UNKNOWN passed as
            // the fallback.
            zcResultCallback?.onError(ZCStatus.getStatusCode(exception, ZCStatusCode.UNKNOWN), exception)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
