/*
 * Binds the comments screen. Two nullable flags, isThread and isRecent, set the checked state of
 * the two toggles. Each bindViews pass also asks the comments list's adapter to redraw. The
 * setters only store and report a flag; the toggles and the list change when bindViews runs.
 */
package com.zoho.zohopulse.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.zoho.zohopulse.client.BR;
import com.zoho.zohopulse.client.R;

/**
 * Views of fragment_comments: the pinned and other comments, the view toggles and the comment box.
 */
public class FragmentCommentsBinding extends AppViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No includes; there are nine slots, with the root at 0 left unkept and the eight views at
        // 1 to 8.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.thread_toggle, 1);
        sViewsWithIds.put(R.id.recent_toggle, 2);
        sViewsWithIds.put(R.id.pin_comments_recyclerview, 3);
        sViewsWithIds.put(R.id.comments_recyclerview, 4);
        sViewsWithIds.put(R.id.replying_to, 5);
        sViewsWithIds.put(R.id.comment_input, 6);
        sViewsWithIds.put(R.id.anonymous_check, 7);
        sViewsWithIds.put(R.id.add_comment_button, 8);
    }

    @NonNull
    public final ToggleButton threadToggle;
    @NonNull
    public final ToggleButton recentToggle;
    @NonNull
    public final RecyclerView pinCommentsRecyclerview;
    @NonNull
    public final RecyclerView commentsRecyclerview;
    @NonNull
    public final TextView replyingTo;
    @NonNull
    public final EditText commentInput;
    @NonNull
    public final CheckBox anonymousCheck;
    @NonNull
    public final TextView addCommentButton;
    @Nullable
    protected Boolean mIsThread;
    @Nullable
    protected Boolean mIsRecent;

    public FragmentCommentsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private FragmentCommentsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // bindings[0], the root, is not stored, so no cast constrains its type.
        this.threadToggle = (ToggleButton) bindings[1];
        this.recentToggle = (ToggleButton) bindings[2];
        this.pinCommentsRecyclerview = (RecyclerView) bindings[3];
        this.commentsRecyclerview = (RecyclerView) bindings[4];
        this.replyingTo = (TextView) bindings[5];
        this.commentInput = (EditText) bindings[6];
        this.anonymousCheck = (CheckBox) bindings[7];
        this.addCommentButton = (TextView) bindings[8];
        attach(root);
    }

    @Nullable
    public Boolean getIsThread() {
        return mIsThread;
    }

    public void setIsThread(@Nullable Boolean isThread) {
        this.mIsThread = isThread;
        variableChanged(BR.isThread);
    }

    @Nullable
    public Boolean getIsRecent() {
        return mIsRecent;
    }

    public void setIsRecent(@Nullable Boolean isRecent) {
        this.mIsRecent = isRecent;
        variableChanged(BR.isRecent);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Each id is matched in turn. A non-Boolean value throws ClassCastException, and an
        // unknown id returns false.
        if (BR.isThread == variableId) {
            setIsThread((Boolean) variable);
            return true;
        }
        if (BR.isRecent == variableId) {
            setIsRecent((Boolean) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void bindViews() {
        Boolean isThread = mIsThread;
        Boolean isRecent = mIsRecent;
        // safeUnbox turns null into false, so an unset flag leaves its toggle unchecked. The two
        // flags are independent: both true checks both toggles.
        threadToggle.setChecked(safeUnbox(isThread));
        recentToggle.setChecked(safeUnbox(isRecent));
        // The comments adapter is told its whole data set changed on every pass, even if neither
        // flag did. With no adapter set yet, this step is skipped. pinCommentsRecyclerview is not
        // refreshed here.
        if (commentsRecyclerview.getAdapter() != null) commentsRecyclerview.getAdapter().notifyDataSetChanged();
    }
}
