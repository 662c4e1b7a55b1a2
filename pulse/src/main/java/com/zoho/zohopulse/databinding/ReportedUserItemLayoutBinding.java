/*
 * Gives typed access to one row of the reporters list: reporter name, message and time. It binds a
 * ReportedUsers model and a ViewModel, each through a setter that stores the value and reports its
 * BR id. bindViews copies the model's name, message and formatted time into the three text views.
 * The view model is stored and can be read back, but no view is filled from it.
 */
package com.zoho.zohopulse.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;
import com.zoho.zohopulse.client.BR;
import com.zoho.zohopulse.client.R;
import com.zoho.zohopulse.main.reportAction.model.ReportedUsers;
import com.zoho.zohopulse.viewutils.CustomTextView;

/**
 * Views of reported_user_item_layout: who reported, what they wrote and when.
 */
public class ReportedUserItemLayoutBinding extends AppViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.reporter_name, 1);
        sViewsWithIds.put(R.id.reported_message, 2);
        sViewsWithIds.put(R.id.reported_time, 3);
    }

    @NonNull
    public final CustomTextView reporterName;
    @NonNull
    public final CustomTextView reportedMessage;
    @NonNull
    public final CustomTextView reportedTime;
    /**
     * Source of all three texts; null leaves the row untouched.
     */
    @Nullable
    protected ReportedUsers mReportedUserModel;
    /**
     * Typed as the base ViewModel, so any ViewModel subclass can be set without a cast.
     */
    @Nullable
    protected ViewModel mViewModel;

    public ReportedUserItemLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root at 0 and the three id'd views at 1 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ReportedUserItemLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.reporterName = (CustomTextView) bindings[1];
        this.reportedMessage = (CustomTextView) bindings[2];
        this.reportedTime = (CustomTextView) bindings[3];
        attach(root);
    }

    @Nullable
    public ReportedUsers getReportedUserModel() {
        return mReportedUserModel;
    }

    public void setReportedUserModel(@Nullable ReportedUsers reportedUserModel) {
        this.mReportedUserModel = reportedUserModel;
        variableChanged(BR.reportedUserModel);
    }

    @Nullable
    public ViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable ViewModel viewModel) {
        this.mViewModel = viewModel;
        variableChanged(BR.viewModel);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Each known id is routed to its typed setter; a value of the wrong type throws
        // ClassCastException, and unknown ids return false.
        if (BR.reportedUserModel == variableId) {
            setReportedUserModel((ReportedUsers) variable);
            return true;
        }
        if (BR.viewModel == variableId) {
            setViewModel((ViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void bindViews() {
        ReportedUsers reportedUserModel = mReportedUserModel;
        ViewModel viewModel = mViewModel;
        // With no model the three texts keep their previous values, for example those of a
        // recycled row.
        if (reportedUserModel == null) return;
        reporterName.setText(reportedUserModel.getName());
        reportedMessage.setText(reportedUserModel.getReportedMessage());
        // Uses the model's own formatted time string; nothing is computed here.
        reportedTime.setText(reportedUserModel.getFormattedReportedTime());
    }
}
