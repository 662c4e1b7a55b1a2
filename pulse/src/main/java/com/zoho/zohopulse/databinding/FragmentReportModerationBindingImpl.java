/*
 * Keeps the report moderation screen's list, loading spinner and blank state in step with five
 * bound variables. Each setter stores its value and passes through changed(), which raises the
 * single dirty bit, notifies observers and schedules a rebind. executeBindings later clears the
 * bit and applies the adapter, the spinner and the empty-state visibility, then flushes the
 * included no_items_layout binding. mDirtyFlags is the shared state and is only touched inside
 * synchronized(this).
 */
package com.zoho.zohopulse.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zoho.zohopulse.client.BR;
import com.zoho.zohopulse.client.R;
import com.zoho.zohopulse.main.reportmoderation.ui.main.ReportEntityRecyclerViewAdapter;
import com.zoho.zohopulse.main.reportmoderation.ui.main.ReportEntityViewModel;

/**
 * Binds fragment_report_moderation: the list gets the adapter, the spinner shows while loading,
 * and the blank state when nothing is reported.
 */
public class FragmentReportModerationBindingImpl extends FragmentReportModerationBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Six binding slots: the root SwipeRefreshLayout at 0, the three id'd views at 2 to 4, and
        // the included layout at 5.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // The include hangs off the root (index 0) and its binding lands in slot 5, which the
        // constructor casts to NoItemsLayoutBinding.
        sIncludes.setIncludes(0, new String[] {"no_items_layout"}, new int[] {5}, new int[] {R.layout.no_items_layout});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.constraint_layout, 2);
        sViewsWithIds.put(R.id.recycler_view, 3);
        sViewsWithIds.put(R.id.progress_bar, 4);
    }
    /**
     * Starts with every bit set so the binding counts as dirty from the start; invalidateAll in
     * the constructor narrows it to bit 0.
     */
    private long mDirtyFlags = -1L;

    public FragmentReportModerationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated root and fills a six-slot array using the include and id
        // tables above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private FragmentReportModerationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means no observable is watched, which is why onFieldChange always
        // returns false.
        super(bindingComponent, root, 0,
                (NoItemsLayoutBinding) bindings[5],
                (androidx.constraintlayout.widget.ConstraintLayout) bindings[2],
                (android.widget.ProgressBar) bindings[4],
                (androidx.recyclerview.widget.RecyclerView) bindings[3],
                (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[0]);
        // The tag is cleared so that setRootTag can store this binding on the root view.
        root.setTag(null);
        setRootTag(root);
        // Schedules the first bind, so the views get the null-as-false defaults before any
        // variable is set.
        invalidateAll();
    }

    /**
     * Every setter funnels here, so a new value shows only after the requested rebind runs or
     * executePendingBindings is called.
     */
    private void changed(int fieldId) {
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(fieldId);
        requestRebind();
    }

    @Override
    public void setAdapter(@Nullable ReportEntityRecyclerViewAdapter Adapter) {
        this.mAdapter = Adapter;
        changed(BR.adapter);
    }

    @Override
    public void setIsEmpty(@Nullable Boolean IsEmpty) {
        this.mIsEmpty = IsEmpty;
        changed(BR.isEmpty);
    }

    @Override
    public void setIsLoading(@Nullable Boolean IsLoading) {
        this.mIsLoading = IsLoading;
        changed(BR.isLoading);
    }

    @Override
    public void setType(@Nullable String Type) {
        this.mType = Type;
        changed(BR.type);
    }

    @Override
    public void setViewmodel(@Nullable ReportEntityViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        changed(BR.viewmodel);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Unknown ids return false so that generic callers can tell the variable is not in this
        // layout; a value of the wrong type throws ClassCastException.
        if (BR.adapter == variableId) setAdapter((ReportEntityRecyclerViewAdapter) variable);
        else if (BR.isEmpty == variableId) setIsEmpty((Boolean) variable);
        else if (BR.isLoading == variableId) setIsLoading((Boolean) variable);
        else if (BR.type == variableId) setType((String) variable);
        else if (BR.viewmodel == variableId) setViewmodel((ReportEntityViewModel) variable);
        else return false;
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // The included binding is invalidated too, so both layouts rebind together.
        blankStateLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) return true;
        }
        // Reports pending work if either this binding or the included one still has dirty state.
        return blankStateLayout.hasPendingBindings();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Flags are cleared before the fields are read, so a setter called during this pass
            // re-dirties the binding and queues another pass.
            mDirtyFlags = 0;
        }
        // A null adapter leaves the current one in place, and the same instance is not set again,
        // which would make the RecyclerView drop its views.
        if (mAdapter != null && recyclerView.getAdapter() != mAdapter) recyclerView.setAdapter(mAdapter);
        // safeUnbox turns null into false, so an unset isLoading hides the spinner.
        progressBar.setVisibility(safeUnbox(mIsLoading) ? View.VISIBLE : View.GONE);
        boolean empty = safeUnbox(mIsEmpty);
        // The blank state and the list are exclusive; for example, isEmpty true shows the blank
        // state and hides the list, while null or false does the opposite.
        blankStateLayout.getRoot().setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        // Runs the include's bindings now, so it updates in the same pass instead of on a later
        // frame.
        blankStateLayout.executePendingBindings();
    }
}
