/*
 * Every report overload funnels into the three-argument coroutine variant, which hands the
 * exception and an optional callback to ReportErrorActivity.start; the task-invoker forms use the
 * invoker's context. Errors that are not reported are only written to the log. Most other hooks
 * answer fixed values: no skipping of reports, no title margin, no link-name handling and nothing
 * on multi-window changes. The work-app and shake settings are looked up on each call rather than
 * kept here.
 */
package com.zoho.creator.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.zoho.creator.a.sectionlist.ApplicationDashboardActivityKt;
import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.interfaces.TaskStatusCallback;
import com.zoho.creator.ui.base.ZCTaskInvoker;
import com.zoho.creator.ui.base.interfaces.UIProjectHelper;
import com.zoho.creator.ui.base.interfaces.ZiaSearchHelper;

/**
 * What the app adds to every screen: reporting an error opens the report screen, a shake opens
 * feedback, and the app dashboard's bottom bar is shown again on request.
 */
public class UIProjectHelperImpl implements UIProjectHelper {

    @Override
    public void onErrorOccurred(ZCTaskInvoker taskInvoker, ZCException exception) {
        // Logged only; the user sees nothing unless the error is reported.
        Log.e("UIProjectHelper", "Error occurred", exception);
    }

    @Override
    public void onErrorOccurredForKotlinCoroutine(Context context, ZCException exception) {
        Log.e("UIProjectHelper", "Error occurred", exception);
    }

    @Override
    public void reportError(ZCTaskInvoker taskInvoker, ZCException exception) {
        // A null callback means nobody is told whether the report was sent.
        reportErrorForKotlinCoroutine(taskInvoker.getContext(), exception, null);
    }

    @Override
    public void reportError(ZCTaskInvoker taskInvoker, ZCException exception, TaskStatusCallback callback) {
        reportErrorForKotlinCoroutine(taskInvoker.getContext(), exception, callback);
    }

    @Override
    public void reportErrorForKotlinCoroutine(Context context, ZCException exception) {
        reportErrorForKotlinCoroutine(context, exception, null);
    }

    @Override
    public void reportErrorForKotlinCoroutine(Context context, ZCException exception, TaskStatusCallback callback) {
        ReportErrorActivity.start(context, exception, callback);
    }

    @Override
    public boolean isSkipErrorReporting() {
        // Reports are never skipped.
        return false;
    }

    @Override
    public int getLeftMarginForToolbarTitle(AppCompatActivity activity) {
        // No extra left margin for the toolbar title on any activity.
        return 0;
    }

    /** The app-wide search is an app of its own, which this app does not offer: never enabled. */
    @Override
    public ZiaSearchHelper getZiaSearchHelper() {
        // Every method of this helper answers false or does nothing.
        return new ZiaSearchHelper() {
            @Override
            public boolean assertZiaSearchAppInstallation() {
                return false;
            }

            @Override
            public boolean isZiaSearchEnabled() {
                return false;
            }

            @Override
            public void doZiaSearch(String appName) {
            }
        };
    }

    @Override
    public boolean isWorkApp() {
        return MobileUtil.isWorkApp();
    }

    @Override
    public boolean isShakeFeedbackEnabled() {
        // Reads the application's flag, which is loaded from preferences at process start and
        // changed through setShakeFeedbackEnabled.
        return ZCreatorApplication.delegate.isShakeFeedbackEnabled();
    }

    @Override
    public void onShakeAction(Activity activity, boolean isFeedbackForm) {
        // A shake with isFeedbackForm true does nothing; otherwise the feedback screen opens with
        // IS_FEEDBACK_FORM set to true.
        if (!isFeedbackForm) {
            activity.startActivity(new Intent(activity, FeedbackActivity.class).putExtra("IS_FEEDBACK_FORM", true));
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    }

    @Override
    public boolean setAndExecuteLinkNameError(ZCTaskInvoker taskInvoker, String linkNameConfigKey) {
        return false;
    }

    @Override
    public boolean isApplicationDashBoardActivity(Activity activity) {
        return activity instanceof ApplicationDashboardActivityKt;
    }

    @Override
    public void makeBottomBarVisibileForApplicationDashBoard(Activity activity) {
        // Activities of any other type are left unchanged.
        if (activity instanceof ApplicationDashboardActivityKt) {
            ((ApplicationDashboardActivityKt) activity).showOrHideBottomBar(true);
        }
    }
}
