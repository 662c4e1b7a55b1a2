/*
 * Binding for a layout that holds a RecyclerView; the bottom sheet's include also builds it. It
 * declares no variables, so it refuses every variable id and binds nothing.
 */
package com.zoho.zohopulse.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.zoho.zohopulse.client.BR;
import com.zoho.zohopulse.client.R;

/**
 * Views of attachment_grid_layout: the list of attachments.
 */
public class AttachmentGridLayoutBinding extends AppViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
    }

    @NonNull
    public final RecyclerView galleryRecView;

    public AttachmentGridLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // One slot and no ids: the list comes from slot 0, with no child views looked up by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private AttachmentGridLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.galleryRecView = (RecyclerView) bindings[0];
        // attach takes over the root and schedules the first bind, which has nothing to write.
        attach(root);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void bindViews() {
    }
}
