/*
 * Connects the social campaign layout to its view objects and to one view model variable. The
 * constructor has mapBindings fill 31 slots from the id table and the included rich-text menu. It
 * passes the slots in order to the superclass, then marks the binding dirty and requests a first
 * rebind. setViewmodel and invalidateAll set a single dirty bit, kept under the binding's lock,
 * and executeBindings clears it. Each rebind is passed on to the included menu binding, and that
 * binding's pending state also counts toward hasPendingBindings.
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
import com.zoho.zohopulse.socialcampaign.SocialCampaignViewModel;

/** Binds social_campaign_layout: its views, its rich-text menu, and the view model it edits for. */
public class SocialCampaignLayoutBindingImpl extends SocialCampaignLayoutBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Sized to the same 31 slots as the bindings array.
        sIncludes = new ViewDataBinding.IncludedLayouts(31);
        // setIncludes(0, ...) places the rich_text_menu_layout include inside the root (slot 0).
        // Its binding goes in slot 30, the one slot past the id table.
        sIncludes.setIncludes(0, new String[] {"rich_text_menu_layout"}, new int[] {30}, new int[] {R.layout.rich_text_menu_layout});
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 29 follow the ids in this table. The private constructor reads the slots by
        // position, so an index changed here must change the matching cast there.
        sViewsWithIds.put(R.id.action_tool_bar, 1);
        sViewsWithIds.put(R.id.bottom_space, 2);
        sViewsWithIds.put(R.id.campaign_url, 3);
        sViewsWithIds.put(R.id.facebook_check_box, 4);
        sViewsWithIds.put(R.id.linkedin_check_box, 5);
        sViewsWithIds.put(R.id.mandatory_read, 6);
        sViewsWithIds.put(R.id.more_option_btn, 7);
        sViewsWithIds.put(R.id.scrollview, 8);
        sViewsWithIds.put(R.id.scrollview_child, 9);
        sViewsWithIds.put(R.id.search_edit_text, 10);
        sViewsWithIds.put(R.id.select_social_platform, 11);
        sViewsWithIds.put(R.id.selected_group_name, 12);
        sViewsWithIds.put(R.id.share_post, 13);
        sViewsWithIds.put(R.id.shareable_tweet_content, 14);
        sViewsWithIds.put(R.id.shareable_tweet_title, 15);
        sViewsWithIds.put(R.id.status_list_title, 16);
        sViewsWithIds.put(R.id.task_desc_label, 17);
        sViewsWithIds.put(R.id.task_desc_text_view, 18);
        sViewsWithIds.put(R.id.task_desc_text_view_view, 19);
        sViewsWithIds.put(R.id.task_desc_view_barrier_bottom, 20);
        sViewsWithIds.put(R.id.task_desc_view_line, 21);
        sViewsWithIds.put(R.id.title_campaign_url, 22);
        sViewsWithIds.put(R.id.title_edit_text, 23);
        sViewsWithIds.put(R.id.title_text, 24);
        sViewsWithIds.put(R.id.tool_bar, 25);
        sViewsWithIds.put(R.id.toolbar_title_lay, 26);
        sViewsWithIds.put(R.id.twitter_check_box, 27);
        sViewsWithIds.put(R.id.user_group_list, 28);
        sViewsWithIds.put(R.id.user_groups_card, 29);
    }
    /**
     * Starts with every bit set, so the binding counts as pending even before the constructor's
     * invalidateAll. After that, only bit 0x1 is ever written.
     */
    private long mDirtyFlags = -1L;

    public SocialCampaignLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }

    private SocialCampaignLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order matters: each cast slot must match the superclass parameter in the same
        // position. Slot 30 holds the included menu binding, not a view.
        super(bindingComponent, root, 0,
                (android.widget.LinearLayout) bindings[1],
                (android.view.View) bindings[2],
                (com.zoho.zohopulse.viewutils.CustomEditText) bindings[3],
                (com.zoho.zohopulse.viewutils.CustomCheckBox) bindings[4],
                (com.zoho.zohopulse.viewutils.CustomCheckBox) bindings[5],
                (android.widget.ImageView) bindings[6],
                (android.widget.ImageView) bindings[7],
                (RichTextMenuLayoutBinding) bindings[30],
                (androidx.constraintlayout.widget.ConstraintLayout) bindings[0],
                (com.zoho.zohopulse.commonUtils.RichEditorScroll) bindings[8],
                (androidx.constraintlayout.widget.ConstraintLayout) bindings[9],
                (com.zoho.zohopulse.viewutils.CustomEditText) bindings[10],
                (com.zoho.zohopulse.viewutils.CustomTextView) bindings[11],
                (com.zoho.zohopulse.viewutils.CustomTextView) bindings[12],
                (com.zoho.zohopulse.viewutils.CustomTextView) bindings[13],
                (com.zoho.zohopulse.viewutils.CustomEditText) bindings[14],
                (com.zoho.zohopulse.viewutils.CustomTextView) bindings[15],
                (com.zoho.zohopulse.viewutils.CustomTextView) bindings[16],
                (com.zoho.zohopulse.viewutils.CustomTextView) bindings[17],
                (com.zoho.zohopulse.viewutils.richtexteditor.WebViewEnterHandler) bindings[18],
                (com.zoho.zohopulse.viewutils.CustomTextView) bindings[19],
                (androidx.constraintlayout.widget.Barrier) bindings[20],
                (android.view.View) bindings[21],
                (com.zoho.zohopulse.viewutils.CustomTextView) bindings[22],
                (com.zoho.zohopulse.viewutils.CustomEditText) bindings[23],
                (com.zoho.zohopulse.viewutils.CustomTextView) bindings[24],
                (androidx.appcompat.widget.Toolbar) bindings[25],
                (android.widget.RelativeLayout) bindings[26],
                (com.zoho.zohopulse.viewutils.CustomCheckBox) bindings[27],
                (androidx.recyclerview.widget.RecyclerView) bindings[28],
                (androidx.cardview.widget.CardView) bindings[29]);
        // Clearing the tag removes the layout tag that mapBindings read. setRootTag then ties this
        // binding to the root, so DataBindingUtil can find the binding from the view.
        root.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so the first executeBindings pass runs, and that pass also
        // reaches the included menu.
        invalidateAll();
    }

    @Override
    public void setViewmodel(@Nullable SocialCampaignViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized (this) {
            // The dirty bit is set under the lock, so an executeBindings clearing the flags at the
            // same time cannot lose the change.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewmodel);
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false. Passing an object of the wrong type for viewmodel throws
        // ClassCastException at the cast.
        if (BR.viewmodel != variableId) return false;
        setViewmodel((SocialCampaignViewModel) variable);
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // The included menu is invalidated as well, because its rebinding is driven from
        // executeBindings below.
        richTextMenuLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // The result is true if this binding's own flags are set or the included menu has
            // pending work. For example, flags of 0 with a dirty menu still give true.
            if (mDirtyFlags != 0) return true;
        }
        return richTextMenuLayout.hasPendingBindings();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false for every field tells the framework that no rebind is needed when an
        // observed field changes.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flags are cleared before any work, so a setter that runs during the rest of this
            // method sets a fresh bit and triggers another pass. Only the included menu is rebound
            // here; no view in this layout is written from the view model.
            mDirtyFlags = 0;
        }
        richTextMenuLayout.executePendingBindings();
    }
}
