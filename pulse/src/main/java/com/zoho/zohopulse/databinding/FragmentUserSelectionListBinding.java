/*
 * Holds typed references to the seven views of the user selection list layout: cancel button,
 * search field, toolbar, two divider lines, the list and the root ConstraintLayout. The layout
 * declares no variables, so all filling in is left to the code that uses these fields.
 */
package com.zoho.zohopulse.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.zohopulse.viewutils.CustomEditText;
import com.zoho.zohopulse.viewutils.CustomTextView;

/** Holds the views of fragment_user_selection_list, a layout without variables. */
public abstract class FragmentUserSelectionListBinding extends ViewDataBinding {
    @NonNull public final CustomTextView cancelBtn;
    @NonNull public final View listStartLine;
    @NonNull public final CustomEditText searchView;
    @NonNull public final Toolbar toolbar;
    @NonNull public final View toolbarLine;
    @NonNull public final RecyclerView userListView;
    @NonNull public final ConstraintLayout userSelectionListLayout;

    /**
     * Subclasses pass in views they have already looked up; each field is assigned once and never
     * changes.
     */
    protected FragmentUserSelectionListBinding(Object _bindingComponent, View _root, int _localFieldCount,
            CustomTextView cancelBtn, View listStartLine, CustomEditText searchView, Toolbar toolbar,
            View toolbarLine, RecyclerView userListView, ConstraintLayout userSelectionListLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelBtn = cancelBtn;
        this.listStartLine = listStartLine;
        this.searchView = searchView;
        this.toolbar = toolbar;
        this.toolbarLine = toolbarLine;
        this.userListView = userListView;
        this.userSelectionListLayout = userSelectionListLayout;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Always false because the layout has no variables to accept.
        return false;
    }
}
