/*
 * A task moves through onPreExecute, which shows the progress bar when showLoading is set, then
 * doInBackground, then onPostExecute or onCancelled on the main thread. A set callback takes over
 * the work entirely. Otherwise the invoker's doInBackground runs, followed by its suspending step
 * if it implements ZCAsyncTaskInterface. A thrown exception is kept in a field, and onPostExecute
 * reads it to choose between the reload page for a ZCException, a rethrow for anything else, or
 * the invoker's result handlers. ZCBaseUtil.showReloadPage reads the flag getters when it shows an
 * error.
 */
package com.zoho.creator.ui.base;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

import com.zoho.creator.framework.exception.ZCException;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs a {@link ZCTaskInvoker}'s work (or a {@link AsyncTaskCallback}'s) off the main thread. It
 * shows the invoker's progress bar while it runs and, on a {@link ZCException}, the invoker's
 * error page (or a crouton); otherwise the invoker's onPostExecute runs.
 */
public class ZCAsyncTask<T> extends AsyncTask<Object, Void, T> implements ZCAsyncTaskHelper {

    /** One worker thread: tasks run on it one after another. */
    public static final Executor ZC_SERIAL_ASYNC_EXECUTOR = Executors.newSingleThreadExecutor();

    public interface AsyncTaskCallback<T> {
        T doInBackground() throws Exception;

        void onPostExecute(T result, Exception exception, ZCAsyncTask<?> task);
    }

    private final ZCTaskInvoker taskInvoker;
    /**
     * threadState is passed to the invoker's ZCAsyncTaskInterface methods as their request code.
     */
    private final int threadState;
    private AsyncTaskCallback<T> taskCallback;
    private Exception exception;
    private boolean showLoading = true;
    /**
     * 0 means no special handling. For network errors (type 1), showReloadPage shows a toast for
     * 701 and an alert for 702.
     */
    private int showNetworkErrorType = 0;
    private boolean showAlertDialogForErrorOccurredCase = false;
    private boolean finishActivityWhileCancelingErrorRepoting = false;
    private boolean hideCroutonIfCroutonEnabled = false;
    private boolean reloadPageIsAlreadyShowing = false;

    public ZCAsyncTask(ZCTaskInvoker taskInvoker) {
        this(taskInvoker, 0);
    }

    public ZCAsyncTask(ZCTaskInvoker taskInvoker, int threadState) {
        this.taskInvoker = taskInvoker;
        this.threadState = threadState;
    }

    public int getThreadState() { return threadState; }

    public AsyncTaskCallback<T> getTaskCallback() { return taskCallback; }
    public void setTaskCallback(AsyncTaskCallback<T> taskCallback) { this.taskCallback = taskCallback; }

    public void setShowLoading(boolean showLoading) { this.showLoading = showLoading; }

    public int getShowNetworkErrorType() { return showNetworkErrorType; }
    public void setShowNetworkErrorType(int type) { this.showNetworkErrorType = type; }

    public boolean isShowAlertDialogForErrorOccurredCase() { return showAlertDialogForErrorOccurredCase; }
    public void setShowAlertDialogForErrorOccurredCase(boolean value) { this.showAlertDialogForErrorOccurredCase = value; }

    public boolean isFinishActivityWhileCancelingErrorRepoting() { return finishActivityWhileCancelingErrorRepoting; }
    public void setFinishActivityWhileCancelingErrorRepoting(boolean value) { this.finishActivityWhileCancelingErrorRepoting = value; }

    public boolean isHideCroutonIfCroutonEnabled() { return hideCroutonIfCroutonEnabled; }
    public void setHideCroutonIfCroutonEnabled(boolean value) { this.hideCroutonIfCroutonEnabled = value; }

    public boolean isReloadPageIsAlreadyShowing() { return reloadPageIsAlreadyShowing; }
    public void setReloadPageIsAlreadyShowing(boolean value) { this.reloadPageIsAlreadyShowing = value; }

    public void executeOnCustomSerialExecutor() {
        executeOnExecutor(ZC_SERIAL_ASYNC_EXECUTOR);
    }

    /**
     * cancel(true) may interrupt the worker thread. onCancelled then runs instead of onPostExecute
     * and only hides the progress bar.
     */
    public void cancelAsyncTask() {
        cancel(true);
    }

    @Override
    protected void onCancelled(T result) {
        if (taskInvoker != null) {
            View progressBar = findInInvoker(taskInvoker.getProgressBarId());
            if (progressBar != null) {
                ZCBaseUtil.dismissProgressBar(progressBar);
            }
        }
    }

    private View findInInvoker(int id) {
        // Both 0 and -1 mean the invoker has no such view.
        if (taskInvoker == null || id == 0 || id == -1) {
            return null;
        }
        // An extended invoker's content view is searched first, then the activity window. Any
        // other context finds nothing.
        if (taskInvoker instanceof ZCTaskInvokerExtended && ((ZCTaskInvokerExtended) taskInvoker).getContentView() != null) {
            return ((ZCTaskInvokerExtended) taskInvoker).getContentView().findViewById(id);
        }
        if (taskInvoker.getContext() instanceof Activity) {
            return ((Activity) taskInvoker.getContext()).findViewById(id);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        if (showLoading && taskInvoker != null) {
            ZCBaseUtil.showProgressBar(taskInvoker.getContext(), findInInvoker(taskInvoker.getProgressBarId()));
        }
    }

    @Override
    protected T doInBackground(Object... objects) {
        try {
            // A callback replaces the invoker's work entirely and its result is returned, so the
            // invoker's doInBackground is not called.
            if (taskCallback != null) {
                return taskCallback.doInBackground();
            }
            if (taskInvoker != null) {
                taskInvoker.doInBackground();
            }
            // An invoker that is also a ZCAsyncTaskInterface does its work in the suspending
            // doInBackground, told of this task's state and of its cancellation.
            if (taskInvoker instanceof ZCAsyncTaskInterface) {
                final ZCAsyncTaskInterface asyncInterface = (ZCAsyncTaskInterface) taskInvoker;
                // runBlocking holds this worker thread until the suspending work finishes, so
                // onPostExecute runs only after it completes.
                kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                        (scope, continuation) -> asyncInterface.doInBackground(threadState, this, continuation));
            }
        } catch (Exception e) {
            // Checked and runtime exceptions both end here, and the result is then null.
            exception = e;
        }
        // The invoker paths always return null, so only a callback produces a result.
        return null;
    }

    @Override
    protected void onPostExecute(T result) {
        // The progress bar is hidden first on every path, including errors and callbacks.
        if (taskInvoker != null) {
            View progressBar = findInInvoker(taskInvoker.getProgressBarId());
            if (progressBar != null) {
                ZCBaseUtil.dismissProgressBar(progressBar);
            }
        }
        if (taskCallback != null) {
            // The callback receives the stored exception, if any, and does its own error handling.
            taskCallback.onPostExecute(result, exception, this);
            return;
        }
        if (taskInvoker == null) {
            return;
        }
        if (exception instanceof ZCException) {
            // A reload page view that is not a RelativeLayout is passed on as null.
            View reloadPage = findInInvoker(taskInvoker.getReloadPageId());
            ZCBaseUtil.showReloadPage(reloadPage instanceof RelativeLayout ? (RelativeLayout) reloadPage : null,
                    (ZCException) exception, this, taskInvoker);
            if (taskInvoker instanceof ZCAsyncTaskInterface) {
                ((ZCAsyncTaskInterface) taskInvoker).onAsyncTaskFinished(threadState, (ZCException) exception);
            }
        } else if (exception != null) {
            // Any failure other than a ZCException is rethrown on the main thread, wrapped in a
            // RuntimeException.
            throw new RuntimeException(exception);
        } else {
            // On success the invoker's plain onPostExecute runs first, then the interface's
            // onPostExecute, then onAsyncTaskFinished with a null error.
            taskInvoker.onPostExecute();
            if (taskInvoker instanceof ZCAsyncTaskInterface) {
                ((ZCAsyncTaskInterface) taskInvoker).onPostExecute(threadState);
                ((ZCAsyncTaskInterface) taskInvoker).onAsyncTaskFinished(threadState, null);
            }
        }
    }
}
