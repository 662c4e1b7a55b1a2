/*
 * Holds typed references to the three views of the rich-text menu layout: the root row and the
 * bold and italic buttons. The public constructor has mapBindings collect the views into a
 * three-slot array, and the private constructor casts each slot into its final field. No variable
 * is bound, so setVariable turns down every id and bindViews writes nothing.
 */
package com.zoho.zohopulse.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.zoho.zohopulse.client.BR;
import com.zoho.zohopulse.client.R;

/**
 * Views of rich_text_menu_layout: the rich-text editor's style buttons.
 */
public class RichTextMenuLayoutBinding extends AppViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Maps each button's id to its slot in the bindings array. Slot 0 has no entry here; it
        // holds the root row that is cast in the private constructor.
        sViewsWithIds.put(R.id.bold_button, 1);
        sViewsWithIds.put(R.id.italic_button, 2);
    }

    @NonNull
    public final LinearLayout richTextMenu;
    @NonNull
    public final TextView boldButton;
    @NonNull
    public final TextView italicButton;

    public RichTextMenuLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills slots 0 to 2. The array size of 3 must stay above the largest index in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private RichTextMenuLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.richTextMenu = (LinearLayout) bindings[0];
        this.boldButton = (TextView) bindings[1];
        this.italicButton = (TextView) bindings[2];
        attach(root);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // This layout has no variables, so every id is reported as not handled.
        return false;
    }

    @Override
    protected void bindViews() {
    }
}
