package com.zoho.creator.ui.base;

import com.zoho.creator.framework.exception.ZCException;

/** Told of each state of a view model's background call (see ZCBaseUtilKt.initViewModel). */
public interface ZCCommonCoroutineCallbackHandling {
    void onLoading(AsyncProperties asyncProperties);

    void onSuccess(AsyncProperties asyncProperties);

    void onError(AsyncProperties asyncProperties, ZCException zcException);
}
