/*
 * Binds an event post screen. The public fields hold its views and two included bindings, and
 * three nullable variables drive what bindViews shows: the loading flag, the post item and the
 * broadcast-call flag. Setters and setVariable only store a value and report its BR id. The views
 * change only when bindViews reads the stored values into locals and applies them. bindViews then
 * runs the toolbar's and the bottom sheet's own pending bindings.
 */
package com.zoho.zohopulse.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.zoho.zohopulse.client.BR;
import com.zoho.zohopulse.client.R;
import com.zoho.zohopulse.main.model.ConnectSingleStreamModel;

/**
 * Views and values of broadcast_redirect_layout: an event post, its recordings and the meeting's state.
 */
public class BroadcastRedirectLayoutBinding extends AppViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Fourteen slots: 0 is the root and 1 to 11 are the views listed below. The two includes
        // inside the root take 12 and 13, in the order their names are given.
        sIncludes = new ViewDataBinding.IncludedLayouts(14);
        sIncludes.setIncludes(0, new String[] {"broadcast_toolbar", "attachment_bottom_sheet"}, new int[] {12, 13}, new int[] {R.layout.broadcast_toolbar, R.layout.attachment_bottom_sheet});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.refresh_layout, 1);
        sViewsWithIds.put(R.id.progress, 2);
        sViewsWithIds.put(R.id.scrollview, 3);
        sViewsWithIds.put(R.id.event_title, 4);
        sViewsWithIds.put(R.id.event_content, 5);
        sViewsWithIds.put(R.id.connecting_text, 6);
        sViewsWithIds.put(R.id.attachment_layout, 7);
        sViewsWithIds.put(R.id.blank_state_layout, 8);
        sViewsWithIds.put(R.id.blank_state_text, 9);
        sViewsWithIds.put(R.id.comment_bottom_layout, 10);
        sViewsWithIds.put(R.id.private_comment_img, 11);
    }

    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    @NonNull
    public final ProgressBar progress;
    @NonNull
    public final ScrollView scrollview;
    @NonNull
    public final TextView eventTitle;
    @NonNull
    public final TextView eventContent;
    @NonNull
    public final TextView connectingText;
    @NonNull
    public final RecyclerView attachmentLayout;
    @NonNull
    public final LinearLayout blankStateLayout;
    @NonNull
    public final TextView blankStateText;
    @NonNull
    public final LinearLayout commentBottomLayout;
    @NonNull
    public final ImageView privateCommentImg;
    @NonNull
    public final BroadcastToolbarBinding toolbar;
    @NonNull
    public final AttachmentBottomSheetBinding attachmentBottomSheet;
    @Nullable
    protected Boolean mIsLoading;
    @Nullable
    protected ConnectSingleStreamModel mItem;
    @Nullable
    protected Boolean mIsBroadcastCall;

    public BroadcastRedirectLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Fourteen matches the size given to IncludedLayouts, so the include slots 12 and 13 exist
        // in the array the private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private BroadcastRedirectLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.refreshLayout = (SwipeRefreshLayout) bindings[1];
        this.progress = (ProgressBar) bindings[2];
        this.scrollview = (ScrollView) bindings[3];
        this.eventTitle = (TextView) bindings[4];
        this.eventContent = (TextView) bindings[5];
        this.connectingText = (TextView) bindings[6];
        this.attachmentLayout = (RecyclerView) bindings[7];
        this.blankStateLayout = (LinearLayout) bindings[8];
        this.blankStateText = (TextView) bindings[9];
        this.commentBottomLayout = (LinearLayout) bindings[10];
        this.privateCommentImg = (ImageView) bindings[11];
        this.toolbar = (BroadcastToolbarBinding) bindings[12];
        this.attachmentBottomSheet = (AttachmentBottomSheetBinding) bindings[13];
        attach(root);
    }

    @Nullable
    public Boolean getIsLoading() {
        return mIsLoading;
    }

    /**
     * Stores the flag and reports BR.isLoading; the progress bar itself changes only on the next
     * bindViews.
     */
    public void setIsLoading(@Nullable Boolean isLoading) {
        this.mIsLoading = isLoading;
        variableChanged(BR.isLoading);
    }

    @Nullable
    public ConnectSingleStreamModel getItem() {
        return mItem;
    }

    public void setItem(@Nullable ConnectSingleStreamModel item) {
        this.mItem = item;
        variableChanged(BR.item);
    }

    @Nullable
    public Boolean getIsBroadcastCall() {
        return mIsBroadcastCall;
    }

    public void setIsBroadcastCall(@Nullable Boolean isBroadcastCall) {
        this.mIsBroadcastCall = isBroadcastCall;
        variableChanged(BR.isBroadcastCall);
    }

    /**
     * Routes a value by its BR id. A value of the wrong type for its id throws ClassCastException,
     * and an unknown id returns false with nothing stored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.isLoading == variableId) {
            setIsLoading((Boolean) variable);
            return true;
        }
        if (BR.item == variableId) {
            setItem((ConnectSingleStreamModel) variable);
            return true;
        }
        if (BR.isBroadcastCall == variableId) {
            setIsBroadcastCall((Boolean) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void bindViews() {
        // Every variable is read into a local first, so all the decisions in this pass use the
        // same values.
        Boolean isLoading = mIsLoading;
        ConnectSingleStreamModel item = mItem;
        Boolean isBroadcastCall = mIsBroadcastCall;
        // safeUnbox turns null into false, so with isLoading unset the bar is GONE and only true
        // shows it; the connecting text follows isBroadcastCall the same way.
        progress.setVisibility(safeUnbox(isLoading) ? View.VISIBLE : View.GONE);
        connectingText.setVisibility(safeUnbox(isBroadcastCall) ? View.VISIBLE : View.GONE);
        // With no item, the title and content keep whatever text they already had; they are not
        // cleared.
        if (item != null) {
            eventTitle.setText(item.title);
            eventContent.setText(item.content);
        }
        // The included bindings are refreshed after this layout's own views, so their views are
        // current when bindViews returns.
        toolbar.executePendingBindings();
        attachmentBottomSheet.executePendingBindings();
    }
}
