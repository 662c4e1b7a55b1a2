/*
 * Binds one badge-history row. A badge model supplies the badge name, the award line and whether
 * revoking is allowed, and a list view model receives revoke clicks. Both values come in through
 * setters or setVariable. bindViews writes them to the three views and does nothing until a badge
 * model has been set.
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
import com.zoho.zohopulse.gamification.badgeHistory.BadgesModel;
import com.zoho.zohopulse.gamification.badgeHistory.UsersBadgesHistoryListViewModel;
import com.zoho.zohopulse.viewutils.CustomTextView;

/**
 * Views of swipe_badge_lay: one award of a badge, who gave it, and revoking it.
 */
public class SwipeBadgeLayBinding extends AppViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 3 match the casts in the private constructor. The array count of 4 in the
        // public constructor must stay above 3.
        sViewsWithIds.put(R.id.badge_history_name, 1);
        sViewsWithIds.put(R.id.awarded_by, 2);
        sViewsWithIds.put(R.id.revoke_button, 3);
    }

    @NonNull
    public final CustomTextView badgeName;
    @NonNull
    public final CustomTextView awardedBy;
    @NonNull
    public final CustomTextView revokeButton;
    @Nullable
    protected BadgesModel mBadgesModel;
    @Nullable
    protected UsersBadgesHistoryListViewModel mViewModel;

    public SwipeBadgeLayBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private SwipeBadgeLayBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.badgeName = (CustomTextView) bindings[1];
        this.awardedBy = (CustomTextView) bindings[2];
        this.revokeButton = (CustomTextView) bindings[3];
        attach(root);
    }

    @Nullable
    public BadgesModel getBadgesModel() {
        return mBadgesModel;
    }

    public void setBadgesModel(@Nullable BadgesModel badgesModel) {
        this.mBadgesModel = badgesModel;
        variableChanged(BR.badgesModel);
    }

    @Nullable
    public UsersBadgesHistoryListViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable UsersBadgesHistoryListViewModel viewModel) {
        this.mViewModel = viewModel;
        variableChanged(BR.viewModel);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Unknown ids return false. An object of the wrong type throws ClassCastException at the
        // cast.
        if (BR.badgesModel == variableId) {
            setBadgesModel((BadgesModel) variable);
            return true;
        }
        if (BR.viewModel == variableId) {
            setViewModel((UsersBadgesHistoryListViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void bindViews() {
        BadgesModel badgesModel = mBadgesModel;
        UsersBadgesHistoryListViewModel viewModel = mViewModel;
        // Without a badge model nothing is written, so the row keeps its previous text, visibility
        // and click listener.
        if (badgesModel == null) return;
        badgeName.setText(badgesModel.getBadgeName());
        // The awarded_by string is formatted with the giver's name, or an empty string when user
        // details are missing, followed by the formatted award time.
        awardedBy.setText(awardedBy.getResources().getString(R.string.awarded_by, badgesModel.getUserDetails() == null ? "" : badgesModel.getUserDetails().getName(), badgesModel.getFormattedAchievedTime()));
        // Boolean.TRUE.equals treats null like false, so the button shows only when getCanDelete
        // returns true.
        revokeButton.setVisibility(Boolean.TRUE.equals(badgesModel.getCanDelete()) ? View.VISIBLE : View.GONE);
        // The listener captures the view model and badge read at the start of this pass. A view
        // model set later reaches the button only after the next bindViews, and a click while no
        // view model is set does nothing.
        revokeButton.setOnClickListener(v -> { if (viewModel != null) viewModel.onRevokeClicked(badgesModel); });
    }
}
