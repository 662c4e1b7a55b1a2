package com.zoho.creator.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zoho.creator.a.sectionlist.ApplicationDashboardActivityKt;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.OfflineServiceClientCallback;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper;
import com.zoho.creator.ui.base.interfaces.SignOutCallbackForModule;

public class ApplicationUIHelperImpl implements ApplicationUIHelper {
    @Override
    public Intent getIntent(Activity activity, ZCApplication application) {

        // The application argument is not used; every application opens the same dashboard
        // activity.
        Class className = ApplicationDashboardActivityKt.class;

        Intent intent = new Intent(activity, className);
        return intent;
    }

    @Override
    public Intent getIntentForSDK(Activity activity, ZCApplication application) {
        // The SDK entry reuses the dashboard intent and adds the section-list-fetch and
        // splash-layout flags.
        Intent intent = this.getIntent(activity, application);
        intent.putExtra("IS_SECTION_LIST_FETCH_NEEDED", true);
        intent.putExtra("SHOW_SPLASH_LAYOUT", true);
        return intent;
    }

    @Override
    public Class getIntentClass(ZCComponentType componentType) {
        // Only the two approval types map to a screen. Every other type returns null, so callers
        // must handle null.
        if (componentType.equals(ZCComponentType.APPROVALS_COMPLETED) || componentType.equals(ZCComponentType.APPROVALS_PENDING)) {
            return ApprovalTasksActivity.class;
        }
        return null;
    }

    @Override
    public Class getAppDashboardClass() {
        return ApplicationDashboardActivityKt.class;
    }

    @Override
    public Class getCreatorDashboardClass() {
        return ZohoCreatorDashBoardActivity.class;
    }

    @Override
    public boolean isDefaultColorForProgressbar(Context context) {
        // Never true in a code-signed app. DashboardOptionsActivity counts only when the portal ID
        // is 0; the splash and dashboard screens count on their own.
        return !ZCreatorApplication.isCodeSignedApp && (context instanceof SplashScreen || (context instanceof ZohoCreatorDashBoardActivity)
                || (context instanceof DashboardOptionsActivity && ZOHOCreator.getPortalID() == 0) || context instanceof SplashScreenForOnPremise);

    }

    @Override
    public boolean shouldIgnoreFontScaleForAppConfigDifferentFromSystemConfig(Context currentContext) {
        // This is an exact class match, so subclasses of these screens do not qualify, unlike the
        // instanceof checks above.
        return (currentContext.getClass() == SplashScreen.class || currentContext.getClass() == ZohoCreatorDashBoardActivity.class);
    }

    @Override
    public boolean isSetCurrentApplicationFromNotification(Activity currentActivity) {
        return !ZCBaseUtil.isIndividualMobileCreatorApp(currentActivity) && !ZCBaseUtil.isCustomerPortalApp(currentActivity);
    }

    @Override
    public void saveComponentOfflineInNewOfflineFlow(Context context, ZCApplication application, ZCComponent pZCComponent) {
        ZCComponent zcComponent = pZCComponent;
        // Any subclass instance is rebuilt as a plain ZCComponent with the same type, name and
        // link name. The intent extra then always carries the base class.
        if (pZCComponent.getClass() != ZCComponent.class) {
            zcComponent = new ZCComponent(application, pZCComponent.getType(), pZCComponent.getComponentName(), pZCComponent.getComponentLinkName(), -1);

        }
        Intent offlineComponentSyncIntent = new Intent(context, OfflineComponentSyncingService.class);
        offlineComponentSyncIntent.putExtra("ZC_APPLICATION", application);
        offlineComponentSyncIntent.putExtra("ZC_COMPONENT", zcComponent);
        // From API 26 a service started while the app is in the background must use
        // startForegroundService, and the service must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(offlineComponentSyncIntent);
        } else {
            context.startService(offlineComponentSyncIntent);
        }
    }

    @Override
    public void registerOfflineServiceCallback(OfflineServiceClientCallback callback) {
        OfflineComponentSyncingServiceApplicationBindingHelper.INSTANCE.registerCallback(callback);
    }

    @Override
    public void unRegisterOfflineServiceCallback(OfflineServiceClientCallback callback) {
        OfflineComponentSyncingServiceApplicationBindingHelper.INSTANCE.unRegisterCallback(callback);
    }

    @Override
    public SignOutCallbackForModule getModuleSignOutHelper() {
        // The app's own clean-up on sign-out (shortcuts, accessed components, sync task, preferences).
        return ApplicationModuleSignOutCallbackImpl.INSTANCE;
    }

}
