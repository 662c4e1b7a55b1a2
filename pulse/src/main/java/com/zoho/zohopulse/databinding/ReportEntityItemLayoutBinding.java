/*
 * Gives typed access to one row of the reported-entities list and binds a single ReportEntityModel
 * item. setItem stores the item and reports the change by BR id. bindViews copies the item's
 * content and formatted time into their text views. The two images and the detail text are exposed
 * as fields for the adapter or caller to fill in.
 */
package com.zoho.zohopulse.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.zoho.zohopulse.client.BR;
import com.zoho.zohopulse.client.R;
import com.zoho.zohopulse.main.reportmoderation.model.ReportEntityModel;
import com.zoho.zohopulse.viewutils.CircularImageView;
import com.zoho.zohopulse.viewutils.CustomTextView;

/**
 * Views of report_entity_item_layout: one reported entity, its author and the latest reporter.
 */
public class ReportEntityItemLayoutBinding extends AppViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.user_img, 1);
        sViewsWithIds.put(R.id.report_content, 2);
        sViewsWithIds.put(R.id.reported_user_img, 3);
        sViewsWithIds.put(R.id.report_detail, 4);
        sViewsWithIds.put(R.id.report_time, 5);
    }

    @NonNull
    public final CircularImageView userImg;
    @NonNull
    public final CustomTextView reportContent;
    @NonNull
    public final CircularImageView reportedUserImg;
    @NonNull
    public final CustomTextView reportDetail;
    @NonNull
    public final CustomTextView reportTime;
    @Nullable
    protected ReportEntityModel mItem;

    public ReportEntityItemLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root at 0 and the five id'd views at 1 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ReportEntityItemLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.userImg = (CircularImageView) bindings[1];
        this.reportContent = (CustomTextView) bindings[2];
        this.reportedUserImg = (CircularImageView) bindings[3];
        this.reportDetail = (CustomTextView) bindings[4];
        this.reportTime = (CustomTextView) bindings[5];
        attach(root);
    }

    @Nullable
    public ReportEntityModel getItem() {
        return mItem;
    }

    public void setItem(@Nullable ReportEntityModel item) {
        this.mItem = item;
        // Reports the change under BR.item, the id that setVariable matches.
        variableChanged(BR.item);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only BR.item is accepted; a value of the wrong type throws ClassCastException.
        if (BR.item == variableId) {
            setItem((ReportEntityModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void bindViews() {
        // Read once, so both texts come from the same item.
        ReportEntityModel item = mItem;
        // With no item the row keeps its previous text, which matters when rows are recycled and
        // the item is cleared.
        if (item == null) return;
        reportContent.setText(item.getContent());
        // Shows the model's formatted time as given; no formatting is done here.
        reportTime.setText(item.getFormattedTime());
    }
}
