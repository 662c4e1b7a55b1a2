/*
 * Binding for a comment list screen: it finds five views by id and carries one variable, the
 * private comment count, which it writes into a text view as a formatted string. Setting the count
 * marks the binding dirty and schedules a rebind; bindViews then writes the text.
 */
package com.zoho.zohopulse.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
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

/**
 * Views of articles_comment_list: the comment rows, the private-comment count and the comment box.
 */
public class ArticlesCommentListBinding extends AppViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 5 receive the views with these ids. Slot 0 belongs to the root, which is why
        // mapBindings is asked for 6 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.private_count_text, 1);
        sViewsWithIds.put(R.id.refresh_layout, 2);
        sViewsWithIds.put(R.id.comment_list, 3);
        sViewsWithIds.put(R.id.comment_input, 4);
        sViewsWithIds.put(R.id.send_button, 5);
    }

    @NonNull
    public final TextView privateCountText;
    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    @NonNull
    public final RecyclerView commentList;
    @NonNull
    public final EditText commentInput;
    @NonNull
    public final TextView sendButton;
    @Nullable
    protected Integer mPrivateCommentCount;

    public ArticlesCommentListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ArticlesCommentListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.privateCountText = (TextView) bindings[1];
        this.refreshLayout = (SwipeRefreshLayout) bindings[2];
        this.commentList = (RecyclerView) bindings[3];
        this.commentInput = (EditText) bindings[4];
        this.sendButton = (TextView) bindings[5];
        attach(root);
    }

    @Nullable
    public Integer getPrivateCommentCount() {
        return mPrivateCommentCount;
    }

    public void setPrivateCommentCount(@Nullable Integer privateCommentCount) {
        this.mPrivateCommentCount = privateCommentCount;
        // The text does not change here: variableChanged notifies observers of this id and
        // schedules a rebind, which later runs bindViews.
        variableChanged(BR.privateCommentCount);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.privateCommentCount == variableId) {
            // A value of another type throws ClassCastException; null is accepted.
            setPrivateCommentCount((Integer) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void bindViews() {
        Integer privateCommentCount = mPrivateCommentCount;
        // safeUnbox turns a null count into 0, so the text shows a number either way; a count of 3
        // is passed as the format argument of private_comment_count.
        privateCountText.setText(privateCountText.getResources().getString(R.string.private_comment_count, safeUnbox(privateCommentCount)));
    }
}
