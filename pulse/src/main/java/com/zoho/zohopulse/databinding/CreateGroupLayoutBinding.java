/*
 * Binds the screen for creating a group, with data flowing both ways. Five variables feed
 * bindViews, which writes the item's name and access choice into the views. Two listeners set up
 * in the constructor carry the user's edits of the title and access choice back into the item.
 * bindViews compares before writing, so its own updates do not set off needless listener calls.
 * The view model is handed the members layout to fill, and the included toolbar binding is
 * refreshed last.
 */
package com.zoho.zohopulse.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.zoho.zohopulse.client.BR;
import com.zoho.zohopulse.client.R;
import com.zoho.zohopulse.main.groups.create.CreateGroupViewModel;
import com.zoho.zohopulse.main.model.tasks.PartitionMainModel;
import com.zoho.zohopulse.viewutils.CustomEditText;

/**
 * Views of create_group_layout; the title and access choice write into the group being made (two-way).
 */
public class CreateGroupLayoutBinding extends AppViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Nine slots: the root at 0, the views at 1 to 7, and the create toolbar include inside
        // the root at 8.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(0, new String[] {"create_toolbar_layout"}, new int[] {8}, new int[] {R.layout.create_toolbar_layout});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_edit_text, 1);
        sViewsWithIds.put(R.id.access_radio_group, 2);
        sViewsWithIds.put(R.id.img_selector, 3);
        sViewsWithIds.put(R.id.group_img, 4);
        sViewsWithIds.put(R.id.group_img_progress, 5);
        sViewsWithIds.put(R.id.loading_progress, 6);
        sViewsWithIds.put(R.id.members_custom_layout, 7);
    }

    @NonNull
    public final CustomEditText titleEditText;
    @NonNull
    public final RadioGroup accessRadioGroup;
    @NonNull
    public final ImageView imgSelector;
    @NonNull
    public final ImageView groupImg;
    @NonNull
    public final ProgressBar groupImgProgress;
    @NonNull
    public final ProgressBar loadingProgress;
    @NonNull
    public final LinearLayout membersCustomLayout;
    @NonNull
    public final CreateToolbarLayoutBinding toolBar;
    @Nullable
    protected Integer mProgress;
    @Nullable
    protected Boolean mCanShowAllHands;
    @Nullable
    protected PartitionMainModel mItem;
    @Nullable
    protected Boolean mIsLoading;
    @Nullable
    protected CreateGroupViewModel mViewmodel;

    public CreateGroupLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private CreateGroupLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.titleEditText = (CustomEditText) bindings[1];
        this.accessRadioGroup = (RadioGroup) bindings[2];
        this.imgSelector = (ImageView) bindings[3];
        this.groupImg = (ImageView) bindings[4];
        this.groupImgProgress = (ProgressBar) bindings[5];
        this.loadingProgress = (ProgressBar) bindings[6];
        this.membersCustomLayout = (LinearLayout) bindings[7];
        this.toolBar = (CreateToolbarLayoutBinding) bindings[8];
        // The watcher is added once, here, and reads mItem on each edit, so it writes to whichever
        // item is current. With no item, typing changes nothing but the text field.
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                if (mItem != null) mItem.setName(s.toString());
            }
        });
        // checkedId is -1 when the group's check is cleared; that case, and a missing item, leave
        // the item untouched. Otherwise both flags are set from the one choice. access_private
        // gives private true and all-hands false, and access_all_hands the reverse. Any other
        // button, such as access_public, sets both false.
        accessRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (mItem == null || checkedId == -1) return;
            mItem.setPrivate(checkedId == R.id.access_private);
            mItem.setAllHands(checkedId == R.id.access_all_hands);
        });
        attach(root);
    }

    @Nullable
    public Integer getProgress() {
        return mProgress;
    }

    /**
     * Stores the value bindViews puts on groupImgProgress; null counts as 0 there.
     */
    public void setProgress(@Nullable Integer progress) {
        this.mProgress = progress;
        variableChanged(BR.progress);
    }

    @Nullable
    public Boolean getCanShowAllHands() {
        return mCanShowAllHands;
    }

    public void setCanShowAllHands(@Nullable Boolean canShowAllHands) {
        this.mCanShowAllHands = canShowAllHands;
        variableChanged(BR.canShowAllHands);
    }

    @Nullable
    public PartitionMainModel getItem() {
        return mItem;
    }

    /**
     * The listeners write into this same object, so the caller sees the user's edits on the item
     * it passed in.
     */
    public void setItem(@Nullable PartitionMainModel item) {
        this.mItem = item;
        variableChanged(BR.item);
    }

    @Nullable
    public Boolean getIsLoading() {
        return mIsLoading;
    }

    public void setIsLoading(@Nullable Boolean isLoading) {
        this.mIsLoading = isLoading;
        variableChanged(BR.isLoading);
    }

    @Nullable
    public CreateGroupViewModel getViewmodel() {
        return mViewmodel;
    }

    public void setViewmodel(@Nullable CreateGroupViewModel viewmodel) {
        this.mViewmodel = viewmodel;
        variableChanged(BR.viewmodel);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.progress == variableId) {
            setProgress((Integer) variable);
            return true;
        }
        if (BR.canShowAllHands == variableId) {
            setCanShowAllHands((Boolean) variable);
            return true;
        }
        if (BR.item == variableId) {
            setItem((PartitionMainModel) variable);
            return true;
        }
        if (BR.isLoading == variableId) {
            setIsLoading((Boolean) variable);
            return true;
        }
        if (BR.viewmodel == variableId) {
            setViewmodel((CreateGroupViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void bindViews() {
        Integer progress = mProgress;
        Boolean canShowAllHands = mCanShowAllHands;
        PartitionMainModel item = mItem;
        Boolean isLoading = mIsLoading;
        CreateGroupViewModel viewmodel = mViewmodel;
        // Members are added only while the layout is empty, so later rebinds do not add a second
        // set of rows. Once any child exists, the view model is not asked again.
        if (viewmodel != null && membersCustomLayout.getChildCount() == 0) viewmodel.addGroupMembers(membersCustomLayout);
        groupImgProgress.setProgress(safeUnbox(progress));
        loadingProgress.setVisibility(safeUnbox(isLoading) ? View.VISIBLE : View.GONE);
        // The all-hands button stays in the group but is hidden unless canShowAllHands is true;
        // null counts as false.
        accessRadioGroup.findViewById(R.id.access_all_hands).setVisibility(safeUnbox(canShowAllHands) ? View.VISIBLE : View.GONE);
        if (item != null) {
            // setText would fire the watcher above and write the name back, so it runs only when
            // the text differs. A null name is compared as an empty string, so an empty field with
            // no name is left alone. For example, a name "Team" over a field already showing
            // "Team" makes no call.
            if (!String.valueOf(item.getName() == null ? "" : item.getName()).equals(titleEditText.getText().toString())) titleEditText.setText(item.getName());
            // All-hands wins over private, and public is the fallback. allHands true picks
            // access_all_hands whatever private holds, private alone picks access_private, and
            // neither picks access_public.
            int access = item.isAllHands() ? R.id.access_all_hands : item.isPrivate() ? R.id.access_private : R.id.access_public;
            // check fires the listener above, which rewrites both flags, so it is called only when
            // the wanted button differs from the checked one.
            if (accessRadioGroup.getCheckedRadioButtonId() != access) accessRadioGroup.check(access);
        }
        toolBar.executePendingBindings();
    }
}
