package com.zoho.creator.zml.android.ui;

import android.view.ViewGroup;

import com.zoho.creator.zml.android.util.IView;

/** A ZML layout view: its layout params, and the ones it takes when the element sets none. */
public interface IZMLView extends IView {
    ViewGroup.LayoutParams getLayoutParams();

    void setLayoutParams(ViewGroup.LayoutParams params);

    VirtualLayout.VirtualLayoutParams getDefaultLayoutParams();
}
