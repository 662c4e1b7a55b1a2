/*
 * Declares the calls through which base UI code reaches the app module. They cover intents and
 * activity classes for applications and component types, display checks, saving a component
 * offline, registering offline service callbacks, and an optional sign-out helper.
 */
package com.zoho.creator.ui.base.interfaces

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.ui.base.OfflineServiceClientCallback

/** The app's own screens: dashboards, approvals and the offline service. */
interface ApplicationUIHelper {
    fun getIntent(activity: Activity, application: ZCApplication): Intent

    fun getIntentForSDK(activity: Activity, application: ZCApplication): Intent

    /**
     * The return is nullable, so a caller must handle a component type that has no activity class.
     */
    fun getIntentClass(componentType: ZCComponentType): Class<*>?

    fun getAppDashboardClass(): Class<*>

    fun getCreatorDashboardClass(): Class<*>

    fun isDefaultColorForProgressbar(context: Context): Boolean

    fun shouldIgnoreFontScaleForAppConfigDifferentFromSystemConfig(currentContext: Context): Boolean

    fun isSetCurrentApplicationFromNotification(currentActivity: Activity): Boolean

    fun saveComponentOfflineInNewOfflineFlow(context: Context, application: ZCApplication, pZCComponent: ZCComponent)

    /**
     * Pairs with unRegisterOfflineServiceCallback, which takes the same callback type.
     */
    fun registerOfflineServiceCallback(callback: OfflineServiceClientCallback)

    fun unRegisterOfflineServiceCallback(callback: OfflineServiceClientCallback)

    /**
     * Nullable: an app may supply no module sign-out handling.
     */
    fun getModuleSignOutHelper(): SignOutCallbackForModule?
}
