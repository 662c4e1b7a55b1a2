/*
 * Finds the views of a toolbar and keeps them as public fields. It has no variables, so
 * setVariable refuses every id and bindViews does nothing. The toolbar itself is the root in slot
 * 0, and the title, click area and click text take slots 1 to 3 from sViewsWithIds, four slots in
 * all.
 */
package com.zoho.zohopulse.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.zoho.zohopulse.client.BR;
import com.zoho.zohopulse.client.R;
import com.zoho.zohopulse.viewutils.CustomTextView;

/**
 * Views of broadcast_toolbar: the title and the start/join button.
 */
public class BroadcastToolbarBinding extends AppViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No includes, so every slot is a view of this layout.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar_title, 1);
        sViewsWithIds.put(R.id.toolbar_click, 2);
        sViewsWithIds.put(R.id.toolbar_click_text, 3);
    }

    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final CustomTextView toolbarTitle;
    @NonNull
    public final LinearLayout toolbarClick;
    @NonNull
    public final CustomTextView toolbarClickText;

    public BroadcastToolbarBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private BroadcastToolbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // The root is kept here as the Toolbar field, so the layout's root must be a Toolbar or
        // this cast fails.
        this.toolbar = (Toolbar) bindings[0];
        this.toolbarTitle = (CustomTextView) bindings[1];
        this.toolbarClick = (LinearLayout) bindings[2];
        this.toolbarClickText = (CustomTextView) bindings[3];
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
