/*
 * Gives typed access to the report bottom sheet and links it to the ReportEntityViewModel in the
 * reportPostAndUser.ui package, not the moderation one. On every edit the reason field writes its
 * full text into the view model's message. bindViews wires the submit and cancel clicks to the
 * view model captured at bind time. The reason text reaches the view model only through the
 * watcher, so editing before a view model is set loses nothing that is later resent.
 */
package com.zoho.zohopulse.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.zoho.zohopulse.client.BR;
import com.zoho.zohopulse.client.R;
import com.zoho.zohopulse.reportPostAndUser.ui.ReportEntityViewModel;
import com.zoho.zohopulse.viewutils.CustomEditText;
import com.zoho.zohopulse.viewutils.CustomTextView;

/**
 * Views of report_entity_bottomsheet; the reason field writes into the view model's message, the buttons call it.
 */
public class ReportEntityBottomsheetBinding extends AppViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The layout has no included layouts.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.report_title, 1);
        sViewsWithIds.put(R.id.report_msg, 2);
        sViewsWithIds.put(R.id.report_submit, 3);
        sViewsWithIds.put(R.id.report_cancel, 4);
    }

    @NonNull
    public final CustomTextView reportTitle;
    @NonNull
    public final CustomEditText reportMsg;
    @NonNull
    public final CustomTextView reportSubmit;
    @NonNull
    public final CustomTextView reportCancel;
    @Nullable
    protected ReportEntityViewModel mViewModel;

    public ReportEntityBottomsheetBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root at 0 and the four id'd views at 1 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ReportEntityBottomsheetBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.reportTitle = (CustomTextView) bindings[1];
        this.reportMsg = (CustomEditText) bindings[2];
        this.reportSubmit = (CustomTextView) bindings[3];
        this.reportCancel = (CustomTextView) bindings[4];
        // The watcher is added only once and reads mViewModel on each edit, so a replaced view
        // model gets the following edits.
        reportMsg.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                // Only the text after the change is forwarded; the before and during-change
                // callbacks do nothing.
                if (mViewModel != null) mViewModel.getMessage().setValue(s.toString());
            }
        });
        attach(root);
    }

    @NonNull
    public static ReportEntityBottomsheetBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }

    @Nullable
    public ReportEntityViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable ReportEntityViewModel viewModel) {
        this.mViewModel = viewModel;
        // Reports the change to the base class under the BR id that setVariable matches.
        variableChanged(BR.viewModel);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((ReportEntityViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void bindViews() {
        // Captured once, so the listeners below use the view model that was present when this bind
        // ran.
        ReportEntityViewModel viewModel = mViewModel;
        // Unlike the badge sheet, the listeners are set even with no view model; the null check
        // inside makes a click a no-op in that case.
        reportSubmit.setOnClickListener(v -> { if (viewModel != null) viewModel.onReportClicked(); });
        reportCancel.setOnClickListener(v -> { if (viewModel != null) viewModel.onCancelClicked(); });
    }
}
