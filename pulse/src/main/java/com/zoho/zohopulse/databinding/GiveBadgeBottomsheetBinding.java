/*
 * Gives typed access to the badge-award bottom sheet and links it to a RewardUserViewModel. Text
 * typed in the message field is pushed one way into the view model's message on every edit.
 * bindViews reads the current view model to fill in the title and wire the select-group,
 * clear-group, award and cancel clicks back into it. The view model is the only state shared
 * between the text watcher and the bound listeners.
 */
package com.zoho.zohopulse.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.zoho.zohopulse.client.BR;
import com.zoho.zohopulse.client.R;
import com.zoho.zohopulse.gamification.giveReward.RewardUserViewModel;
import com.zoho.zohopulse.viewutils.CustomEditText;
import com.zoho.zohopulse.viewutils.CustomTextView;

/**
 * Views of give_badge_bottomsheet; the message field writes into the view model, the buttons call it.
 */
public class GiveBadgeBottomsheetBinding extends AppViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The layout has no included layouts.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.badge_title, 1);
        sViewsWithIds.put(R.id.add_badge_reward_msg, 2);
        sViewsWithIds.put(R.id.group_select_group, 3);
        sViewsWithIds.put(R.id.select_group_text, 4);
        sViewsWithIds.put(R.id.clear_group, 5);
        sViewsWithIds.put(R.id.select_group_card, 6);
        sViewsWithIds.put(R.id.idea_category_search_edit_text, 7);
        sViewsWithIds.put(R.id.group_list, 8);
        sViewsWithIds.put(R.id.award_button, 9);
        sViewsWithIds.put(R.id.cancel_button, 10);
    }

    @NonNull
    public final CustomTextView badgeTitle;
    @NonNull
    public final CustomEditText addBadgeRewardMsg;
    @NonNull
    public final Group groupSelectGroup;
    @NonNull
    public final CustomTextView selectGroupText;
    @NonNull
    public final CustomTextView clearGroup;
    @NonNull
    public final CardView selectGroupCard;
    @NonNull
    public final CustomEditText ideaCategorySearchEditText;
    @NonNull
    public final RecyclerView groupList;
    @NonNull
    public final CustomTextView awardButton;
    @NonNull
    public final CustomTextView cancelButton;
    @Nullable
    protected RewardUserViewModel mViewModel;

    public GiveBadgeBottomsheetBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots: the root at 0, which is not kept as a field, and the ten id'd views at 1
        // to 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private GiveBadgeBottomsheetBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.badgeTitle = (CustomTextView) bindings[1];
        this.addBadgeRewardMsg = (CustomEditText) bindings[2];
        this.groupSelectGroup = (Group) bindings[3];
        this.selectGroupText = (CustomTextView) bindings[4];
        this.clearGroup = (CustomTextView) bindings[5];
        this.selectGroupCard = (CardView) bindings[6];
        this.ideaCategorySearchEditText = (CustomEditText) bindings[7];
        this.groupList = (RecyclerView) bindings[8];
        this.awardButton = (CustomTextView) bindings[9];
        this.cancelButton = (CustomTextView) bindings[10];
        // The watcher is added only once, here; it reads mViewModel on each edit, so it always
        // writes to whichever view model is current.
        addBadgeRewardMsg.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                // Sends the full text on each change; edits made while no view model is set are
                // not stored anywhere.
                if (mViewModel != null) mViewModel.getMessage().setValue(s.toString());
            }
        });
        attach(root);
    }

    @NonNull
    public static GiveBadgeBottomsheetBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }

    @Nullable
    public RewardUserViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable RewardUserViewModel viewModel) {
        this.mViewModel = viewModel;
        // Reports the change to the base class under the BR id that setVariable also matches.
        variableChanged(BR.viewModel);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Other ids return false so that callers know this layout does not declare them.
        if (BR.viewModel == variableId) {
            setViewModel((RewardUserViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void bindViews() {
        // A local copy, so the click lambdas keep the view model present at bind time even if the
        // field changes later.
        RewardUserViewModel viewModel = mViewModel;
        // With no view model the title and listeners are left as they were.
        if (viewModel == null) return;
        // award_badge_to is formatted with the badge name first and the user name second; a null
        // value is printed as the text "null".
        badgeTitle.setText(badgeTitle.getResources().getString(R.string.award_badge_to, viewModel.getBadgeName().getValue(), viewModel.getUserName().getValue()));
        // Each bind replaces the listeners, so after a rebind clicks go to the newly captured view
        // model.
        selectGroupText.setOnClickListener(v -> viewModel.onSelectGroupClicked());
        clearGroup.setOnClickListener(v -> viewModel.onClearGroupClicked());
        awardButton.setOnClickListener(v -> viewModel.onAwardClicked());
        cancelButton.setOnClickListener(v -> viewModel.onCancelClicked());
    }
}
