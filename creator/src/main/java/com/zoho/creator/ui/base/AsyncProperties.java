package com.zoho.creator.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * How one background call shows itself: its loader, where its progress bar and error page are,
 * and how an error is reported. Java bean accessors, so Kotlin callers may use both the property
 * and the setter form.
 */
public class AsyncProperties {

    private Object owner;
    private int actionID = -1;
    private int loaderType = 998;
    private String loaderText;
    private boolean showLoading = true;
    private boolean dismissLoading = true;
    private boolean showCrouton = false;
    private int progressbarId = R.id.relativelayout_progressbar;
    private int networkErrorId = R.id.networkerrorlayout;
    private int networkErrorType = 0;
    private boolean showAlertDialogForErrorOccurredCase = false;
    private boolean finishActivityWhileCancelingErrorReporting = false;
    private boolean reloadPageIsAlreadyShowing = false;
    private boolean shouldShowLoaderWithoutContainerLoading = false;
    private ZCAsyncTaskInterface taskCompleteListener;
    private Function0<Unit> retryFun;
    private Object executable;
    private Object successExecutable;

    public AsyncProperties() {
    }

    public AsyncProperties(Object owner) {
        this.owner = owner;
    }

    public Object getOwner() { return owner; }
    public void setOwner(Object owner) { this.owner = owner; }

    public int getActionID() { return actionID; }
    public void setActionID(int actionID) { this.actionID = actionID; }

    public int getLoaderType() { return loaderType; }
    public void setLoaderType(int loaderType) { this.loaderType = loaderType; }

    public String getLoaderText() { return loaderText; }
    public void setLoaderText(String loaderText) { this.loaderText = loaderText; }

    /** A screen with no container loader of its own shows this call's loader itself. */
    public boolean getShouldShowLoaderWithoutContainerLoading() { return shouldShowLoaderWithoutContainerLoading; }
    public void setShouldShowLoaderWithoutContainerLoading(boolean show) { this.shouldShowLoaderWithoutContainerLoading = show; }

    public boolean getShowLoading() { return showLoading; }
    public void setShowLoading(boolean showLoading) { this.showLoading = showLoading; }

    public boolean getDismissLoading() { return dismissLoading; }
    public void setDismissLoading(boolean dismissLoading) { this.dismissLoading = dismissLoading; }

    public boolean getShowCrouton() { return showCrouton; }
    public boolean isShowCrouton() { return showCrouton; }
    public void setShowCrouton(boolean showCrouton) { this.showCrouton = showCrouton; }

    public int getProgressbarId() { return progressbarId; }
    public void setProgressbarId(int progressbarId) { this.progressbarId = progressbarId; }

    public int getNetworkErrorId() { return networkErrorId; }
    public void setNetworkErrorId(int networkErrorId) { this.networkErrorId = networkErrorId; }

    /** 701 shows a network error as a toast, 702 as an alert; anything else uses the error page. */
    public int getNetworkErrorType() { return networkErrorType; }
    public void setNetworkErrorType(int networkErrorType) { this.networkErrorType = networkErrorType; }

    public boolean getShowAlertDialogForErrorOccurredCase() { return showAlertDialogForErrorOccurredCase; }
    public boolean isShowAlertDialogForErrorOccurredCase() { return showAlertDialogForErrorOccurredCase; }
    public void setShowAlertDialogForErrorOccurredCase(boolean value) { this.showAlertDialogForErrorOccurredCase = value; }

    public boolean isFinishActivityWhileCancelingErrorReporting() { return finishActivityWhileCancelingErrorReporting; }
    public boolean getFinishActivityWhileCancelingErrorReporting() { return finishActivityWhileCancelingErrorReporting; }

    public void setFinishActivityWhileCancelingErrorReporting(boolean value) { this.finishActivityWhileCancelingErrorReporting = value; }

    public boolean isReloadPageIsAlreadyShowing() { return reloadPageIsAlreadyShowing; }
    public void setReloadPageIsAlreadyShowing(boolean value) { this.reloadPageIsAlreadyShowing = value; }

    public ZCAsyncTaskInterface getTaskCompleteListener() { return taskCompleteListener; }
    public void setTaskCompleteListener(ZCAsyncTaskInterface listener) { this.taskCompleteListener = listener; }

    /** Run by the error page's retry button; null hides nothing, the page just closes. */
    public Function0<Unit> getRetryFun() { return retryFun; }
    public void setRetryFun(Function0<Unit> retryFun) { this.retryFun = retryFun; }

    /** The work that follows the call's own (a report screen's reload), of the kind its screen reads. */
    public Object getExecutable() { return executable; }
    public void setExecutable(Object executable) { this.executable = executable; }

    /** What the screen does with the call's result on its success, of the kind its screen reads. */
    public Object getSuccessExecutable() { return successExecutable; }
    public void setSuccessExecutable(Object successExecutable) { this.successExecutable = successExecutable; }
}
