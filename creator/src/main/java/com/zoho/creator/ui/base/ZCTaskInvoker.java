package com.zoho.creator.ui.base;

import android.content.Context;

import com.zoho.creator.framework.exception.ZCException;

/**
 * A screen that runs a {@link ZCAsyncTask}: its work, its result handling and where the task shows
 * its progress bar and error page.
 */
public interface ZCTaskInvoker {
    void doInBackground() throws ZCException;

    void onPostExecute();

    Context getContext();

    /** True shows errors as a crouton instead of the error page. */
    boolean getShowCrouton();

    int getProgressBarId();

    int getReloadPageId();
}
