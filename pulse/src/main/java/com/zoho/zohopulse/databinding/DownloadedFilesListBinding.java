/*
 * Binds the downloaded-files list screen. The fields hold its views, and the one variable, a
 * DownloadedFilesViewModel, supplies the adapter that bindViews sets on pointRecyclerView. The
 * setter only stores the model and reports BR.viewModel; the adapter is attached when bindViews
 * runs.
 */
package com.zoho.zohopulse.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.zoho.zohopulse.client.BR;
import com.zoho.zohopulse.client.R;
import com.zoho.zohopulse.downloadedFile.DownloadedFilesViewModel;
import com.zoho.zohopulse.viewutils.CustomTextView;

/**
 * Views of downloaded_files_list and its view model, whose adapter fills the list.
 */
public class DownloadedFilesListBinding extends AppViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No includes; there are seven slots, with the root ConstraintLayout at 0 and six views at
        // 1 to 6.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tool_bar, 1);
        sViewsWithIds.put(R.id.toolbar_title, 2);
        sViewsWithIds.put(R.id.error_msg_layout, 3);
        sViewsWithIds.put(R.id.blank_state_image, 4);
        sViewsWithIds.put(R.id.warning_msg_txt, 5);
        sViewsWithIds.put(R.id.point_recycler_view, 6);
    }

    @NonNull
    public final ConstraintLayout parentConstraintLayout;
    @NonNull
    public final Toolbar toolBar;
    @NonNull
    public final CustomTextView toolbarTitle;
    @NonNull
    public final Group errorMsgLayout;
    @NonNull
    public final ImageView blankStateImage;
    @NonNull
    public final CustomTextView warningMsgTxt;
    @NonNull
    public final RecyclerView pointRecyclerView;
    @Nullable
    protected DownloadedFilesViewModel mViewModel;

    public DownloadedFilesListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private DownloadedFilesListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // The root is kept too, so the layout's root must be a ConstraintLayout.
        this.parentConstraintLayout = (ConstraintLayout) bindings[0];
        this.toolBar = (Toolbar) bindings[1];
        this.toolbarTitle = (CustomTextView) bindings[2];
        // errorMsgLayout is a ConstraintLayout Group. It shows and hides the views it references
        // together instead of holding them as children.
        this.errorMsgLayout = (Group) bindings[3];
        this.blankStateImage = (ImageView) bindings[4];
        this.warningMsgTxt = (CustomTextView) bindings[5];
        this.pointRecyclerView = (RecyclerView) bindings[6];
        attach(root);
    }

    @Nullable
    public DownloadedFilesViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable DownloadedFilesViewModel viewModel) {
        this.mViewModel = viewModel;
        variableChanged(BR.viewModel);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // A value of another type for BR.viewModel throws ClassCastException; any other id returns
        // false.
        if (BR.viewModel == variableId) {
            setViewModel((DownloadedFilesViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void bindViews() {
        DownloadedFilesViewModel viewModel = mViewModel;
        // The adapter is set only when it differs from the current one, because each setAdapter
        // call swaps adapters and rebuilds the list's item views. A null model leaves whatever
        // adapter is already there. If the model's adapter is null while the list has one, the
        // list's adapter is removed.
        if (viewModel != null && pointRecyclerView.getAdapter() != viewModel.getAdapter()) pointRecyclerView.setAdapter(viewModel.getAdapter());
    }
}
