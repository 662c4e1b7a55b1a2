/*
 * Keeps the root LinearLayout that holds a list of file attachments. The layout has no ids to look
 * up and no variables, so setVariable refuses every id and bindViews does nothing.
 */
package com.zoho.zohopulse.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.zoho.zohopulse.client.BR;
import com.zoho.zohopulse.client.R;

/**
 * Views of file_attachment_template: a block listing a post's or answer's files.
 */
public class FileAttachmentTemplateBinding extends AppViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The map is empty; the only slot is 0, the root, which must be a LinearLayout for the
        // cast below.
        sViewsWithIds = new SparseIntArray();
    }

    @NonNull
    public final LinearLayout attachmentList;

    public FileAttachmentTemplateBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // One slot is enough because nothing but the root is bound.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    /**
     * Layouts that include this one, such as best_answer_layout, hold an instance of it in one of
     * their own slots.
     */
    private FileAttachmentTemplateBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.attachmentList = (LinearLayout) bindings[0];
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
