package com.zoho.creator.ui.base;

import android.view.View;

/** A task invoker whose progress bar and error page lie in a view of its own. */
public interface ZCTaskInvokerExtended extends ZCTaskInvoker {
    View getContentView();
}
