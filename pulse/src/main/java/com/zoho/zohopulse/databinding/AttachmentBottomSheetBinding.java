/*
 * Binding for a bottom sheet made of a title and an included attachment grid. The grid gets its
 * own AttachmentGridLayoutBinding, built during view mapping. No variables are declared, so
 * nothing is bound here.
 */
package com.zoho.zohopulse.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.zoho.zohopulse.client.BR;
import com.zoho.zohopulse.client.R;

/**
 * Views of attachment_bottom_sheet: a titled block around the attachment list.
 */
public class AttachmentBottomSheetBinding extends AppViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        // Inside the view in slot 0, the include tagged attachment_grid_layout is built with that
        // layout's binding and stored in slot 2. The title takes slot 1, making three slots in
        // all.
        sIncludes.setIncludes(0, new String[] {"attachment_grid_layout"}, new int[] {2}, new int[] {R.layout.attachment_grid_layout});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.attachment_title, 1);
    }

    @NonNull
    public final TextView attachmentTitle;
    @NonNull
    public final AttachmentGridLayoutBinding attachmentGridLayout;

    public AttachmentBottomSheetBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private AttachmentBottomSheetBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.attachmentTitle = (TextView) bindings[1];
        // Slot 2 holds a binding object, not a view, hence the cast to
        // AttachmentGridLayoutBinding.
        this.attachmentGridLayout = (AttachmentGridLayoutBinding) bindings[2];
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
