package com.zoho.zohopulse.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base of the app's binding classes written by hand: one dirty flag, set by each variable's
 * setter, and bindViews() run on the next rebind.
 */
public abstract class AppViewDataBinding extends ViewDataBinding {
    private long mDirtyFlags = -1L;

    protected AppViewDataBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }

    /** Ends the subclass's constructor: the root now belongs to this binding, bound on the next turn. */
    protected void attach(View root) {
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /** A variable changed: tell observers of [fieldId] and bind again. */
    protected void variableChanged(int fieldId) {
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(fieldId);
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        bindViews();
    }

    /** Puts the variables' values into the views. */
    protected abstract void bindViews();
}
