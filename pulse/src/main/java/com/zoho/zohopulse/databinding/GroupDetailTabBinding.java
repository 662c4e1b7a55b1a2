/*
 * Gives typed access to the group detail header and tabs, and binds two variables: an admin flag
 * and a partition info model. Each setter stores its value and reports the change by BR id.
 * bindViews shows or hides the admin label from the flag, then copies the partition's name and
 * description into the header when a partition is present. The picture views, toolbar, tabs and
 * list are only exposed as fields for the calling code to fill in.
 */
package com.zoho.zohopulse.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.tabs.TabLayout;
import com.zoho.zohopulse.client.BR;
import com.zoho.zohopulse.client.R;
import com.zoho.zohopulse.main.model.InfoAboutPartitionModel;
import com.zoho.zohopulse.viewutils.CircularImageView;
import com.zoho.zohopulse.viewutils.CustomTextView;

/**
 * Views of group_detail_tab: the group's header (picture, name, details, admin mark) and its tabs.
 */
public class GroupDetailTabBinding extends AppViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tool_bar, 1);
        sViewsWithIds.put(R.id.group_dp_img, 2);
        sViewsWithIds.put(R.id.group_dp_text, 3);
        sViewsWithIds.put(R.id.group_name, 4);
        sViewsWithIds.put(R.id.group_desc, 5);
        sViewsWithIds.put(R.id.admin_label, 6);
        sViewsWithIds.put(R.id.group_tabs, 7);
        sViewsWithIds.put(R.id.tab_content, 8);
    }

    @NonNull
    public final Toolbar toolBar;
    @NonNull
    public final CircularImageView groupDpImg;
    @NonNull
    public final CustomTextView groupDpText;
    @NonNull
    public final CustomTextView groupName;
    @NonNull
    public final CustomTextView groupDesc;
    @NonNull
    public final CustomTextView adminLabel;
    @NonNull
    public final TabLayout groupTabs;
    @NonNull
    public final ListView tabContent;
    /**
     * Null is treated the same as false when the label is bound.
     */
    @Nullable
    protected Boolean mIsAdmin;
    @Nullable
    protected InfoAboutPartitionModel mInfoAbtPartitionModel;

    public GroupDetailTabBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the root at 0 and the eight id'd views at 1 to 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private GroupDetailTabBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.toolBar = (Toolbar) bindings[1];
        this.groupDpImg = (CircularImageView) bindings[2];
        this.groupDpText = (CustomTextView) bindings[3];
        this.groupName = (CustomTextView) bindings[4];
        this.groupDesc = (CustomTextView) bindings[5];
        this.adminLabel = (CustomTextView) bindings[6];
        this.groupTabs = (TabLayout) bindings[7];
        this.tabContent = (ListView) bindings[8];
        attach(root);
    }

    @Nullable
    public Boolean getIsAdmin() {
        return mIsAdmin;
    }

    public void setIsAdmin(@Nullable Boolean isAdmin) {
        this.mIsAdmin = isAdmin;
        variableChanged(BR.isAdmin);
    }

    @Nullable
    public InfoAboutPartitionModel getInfoAbtPartitionModel() {
        return mInfoAbtPartitionModel;
    }

    public void setInfoAbtPartitionModel(@Nullable InfoAboutPartitionModel infoAbtPartitionModel) {
        this.mInfoAbtPartitionModel = infoAbtPartitionModel;
        variableChanged(BR.infoAbtPartitionModel);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Each known id is routed to its typed setter; a value of the wrong type throws
        // ClassCastException, and unknown ids return false.
        if (BR.isAdmin == variableId) {
            setIsAdmin((Boolean) variable);
            return true;
        }
        if (BR.infoAbtPartitionModel == variableId) {
            setInfoAbtPartitionModel((InfoAboutPartitionModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void bindViews() {
        // Both fields are read once, so a single pass uses one consistent pair of values.
        Boolean isAdmin = mIsAdmin;
        InfoAboutPartitionModel infoAbtPartitionModel = mInfoAbtPartitionModel;
        // This is done before the early return, so the admin label updates even when no partition
        // is set; for example, null or false gives GONE.
        adminLabel.setVisibility(safeUnbox(isAdmin) ? View.VISIBLE : View.GONE);
        // Without a model or partition, the name and description keep whatever text they showed
        // before.
        if (infoAbtPartitionModel == null || infoAbtPartitionModel.getPartition() == null) return;
        // getPartition() is called again for each field, so both reads depend on it still
        // returning a non-null value.
        groupName.setText(infoAbtPartitionModel.getPartition().getName());
        groupDesc.setText(infoAbtPartitionModel.getPartition().getDesc());
    }
}
