/*
 * Binds the townhall question detail layout. It keeps references to the question, vote and status
 * views, plus included toolbar and file attachment bindings. It also holds nine nullable values:
 * loading, bookmark, both vote counts, like type, editable content, and comment and answer
 * permission. Values arrive through typed setters or setVariable, and each setter stores its value
 * before calling variableChanged with the BR id. bindViews copies the values and writes text,
 * counts and visibilities, reading null as zero or false. It locks both vote buttons when
 * answering is disallowed, then flushes the toolbar binding.
 */
package com.zoho.zohopulse.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.zoho.zohopulse.client.BR;
import com.zoho.zohopulse.client.R;
import com.zoho.zohopulse.main.model.ConnectSingleStreamModel;
import com.zoho.zohopulse.main.streamquestion.StreamQuestionViewModel;

/**
 * Views and values of townhall_question_detail_layout: the question, its votes and answers.
 */
public class TownhallQuestionDetailLayoutBinding extends AppViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Fifteen slots, matching the bindings array.
        sIncludes = new ViewDataBinding.IncludedLayouts(15);
        // The toolbar and file attachment includes sit inside the root (slot 0) and take slots 13
        // and 14, right after the twelve id slots.
        sIncludes.setIncludes(0, new String[] {"create_toolbar_layout", "file_attachment_template"}, new int[] {13, 14}, new int[] {R.layout.create_toolbar_layout, R.layout.file_attachment_template});
        sViewsWithIds = new SparseIntArray();
        // The private constructor reads slots 1 to 12 by position, so an index changed here must
        // change the matching cast there.
        sViewsWithIds.put(R.id.progress, 1);
        sViewsWithIds.put(R.id.question_title, 2);
        sViewsWithIds.put(R.id.question_content, 3);
        sViewsWithIds.put(R.id.formated_time_text, 4);
        sViewsWithIds.put(R.id.bookmarked_label, 5);
        sViewsWithIds.put(R.id.upvote_button, 6);
        sViewsWithIds.put(R.id.upvote_count_text, 7);
        sViewsWithIds.put(R.id.downvote_button, 8);
        sViewsWithIds.put(R.id.downvote_count_text, 9);
        sViewsWithIds.put(R.id.locked_label, 10);
        sViewsWithIds.put(R.id.wms_indicator, 11);
        sViewsWithIds.put(R.id.comments_container, 12);
    }

    @NonNull
    public final ProgressBar progress;
    @NonNull
    public final TextView questionTitle;
    @NonNull
    public final TextView questionContent;
    @NonNull
    public final TextView formatedTimeText;
    @NonNull
    public final TextView bookmarkedLabel;
    @NonNull
    public final ImageView upvoteButton;
    @NonNull
    public final TextView upvoteCountText;
    @NonNull
    public final ImageView downvoteButton;
    @NonNull
    public final TextView downvoteCountText;
    @NonNull
    public final TextView lockedLabel;
    @NonNull
    public final TextView wmsIndicator;
    @NonNull
    public final FrameLayout commentsContainer;
    @NonNull
    public final CreateToolbarLayoutBinding toolBar;
    @NonNull
    public final FileAttachmentTemplateBinding fileAttachmentView;
    /**
     * Bound values, null until set. bindViews decides for each field whether null means zero,
     * false, hidden or left untouched.
     */
    @Nullable
    protected Boolean mIsBookmarked;
    @Nullable
    protected Integer mDownvoteCount;
    @Nullable
    protected Integer mUpvoteCount;
    @Nullable
    protected ConnectSingleStreamModel.EditableContent mEditableContent;
    @Nullable
    protected String mFormatedTime;
    @Nullable
    protected Boolean mIsLoading;
    @Nullable
    protected String mLikeType;
    @Nullable
    protected Boolean mCanComment;
    @Nullable
    protected Boolean mCanAnswer;

    public TownhallQuestionDetailLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings allocates 15 slots, one more than the highest index used, 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private TownhallQuestionDetailLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.progress = (ProgressBar) bindings[1];
        this.questionTitle = (TextView) bindings[2];
        this.questionContent = (TextView) bindings[3];
        this.formatedTimeText = (TextView) bindings[4];
        this.bookmarkedLabel = (TextView) bindings[5];
        this.upvoteButton = (ImageView) bindings[6];
        this.upvoteCountText = (TextView) bindings[7];
        this.downvoteButton = (ImageView) bindings[8];
        this.downvoteCountText = (TextView) bindings[9];
        this.lockedLabel = (TextView) bindings[10];
        this.wmsIndicator = (TextView) bindings[11];
        this.commentsContainer = (FrameLayout) bindings[12];
        this.toolBar = (CreateToolbarLayoutBinding) bindings[13];
        this.fileAttachmentView = (FileAttachmentTemplateBinding) bindings[14];
        attach(root);
    }

    @Nullable
    public Boolean getIsBookmarked() {
        return mIsBookmarked;
    }

    public void setIsBookmarked(@Nullable Boolean isBookmarked) {
        this.mIsBookmarked = isBookmarked;
        variableChanged(BR.isBookmarked);
    }

    @Nullable
    public Integer getDownvoteCount() {
        return mDownvoteCount;
    }

    public void setDownvoteCount(@Nullable Integer downvoteCount) {
        this.mDownvoteCount = downvoteCount;
        variableChanged(BR.downvoteCount);
    }

    @Nullable
    public Integer getUpvoteCount() {
        return mUpvoteCount;
    }

    public void setUpvoteCount(@Nullable Integer upvoteCount) {
        this.mUpvoteCount = upvoteCount;
        variableChanged(BR.upvoteCount);
    }

    @Nullable
    public ConnectSingleStreamModel.EditableContent getEditableContent() {
        return mEditableContent;
    }

    public void setEditableContent(@Nullable ConnectSingleStreamModel.EditableContent editableContent) {
        this.mEditableContent = editableContent;
        variableChanged(BR.editableContent);
    }

    @Nullable
    public String getFormatedTime() {
        return mFormatedTime;
    }

    public void setFormatedTime(@Nullable String formatedTime) {
        this.mFormatedTime = formatedTime;
        variableChanged(BR.formatedTime);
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
    public String getLikeType() {
        return mLikeType;
    }

    public void setLikeType(@Nullable String likeType) {
        this.mLikeType = likeType;
        variableChanged(BR.likeType);
    }

    @Nullable
    public Boolean getCanComment() {
        return mCanComment;
    }

    public void setCanComment(@Nullable Boolean canComment) {
        this.mCanComment = canComment;
        variableChanged(BR.canComment);
    }

    @Nullable
    public Boolean getCanAnswer() {
        return mCanAnswer;
    }

    public void setCanAnswer(@Nullable Boolean canAnswer) {
        this.mCanAnswer = canAnswer;
        variableChanged(BR.canAnswer);
    }

    /**
     * Checks the ids in order and returns true at the first match, or false for an unknown id. An
     * object of the wrong type throws ClassCastException at its cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.isBookmarked == variableId) {
            setIsBookmarked((Boolean) variable);
            return true;
        }
        if (BR.downvoteCount == variableId) {
            setDownvoteCount((Integer) variable);
            return true;
        }
        if (BR.upvoteCount == variableId) {
            setUpvoteCount((Integer) variable);
            return true;
        }
        if (BR.editableContent == variableId) {
            setEditableContent((ConnectSingleStreamModel.EditableContent) variable);
            return true;
        }
        if (BR.formatedTime == variableId) {
            setFormatedTime((String) variable);
            return true;
        }
        if (BR.isLoading == variableId) {
            setIsLoading((Boolean) variable);
            return true;
        }
        if (BR.likeType == variableId) {
            setLikeType((String) variable);
            return true;
        }
        if (BR.canComment == variableId) {
            setCanComment((Boolean) variable);
            return true;
        }
        if (BR.canAnswer == variableId) {
            setCanAnswer((Boolean) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void bindViews() {
        // Each field is copied into a local so it is read once per pass, and the null checks below
        // test the same value that is written.
        Boolean isBookmarked = mIsBookmarked;
        Integer downvoteCount = mDownvoteCount;
        Integer upvoteCount = mUpvoteCount;
        ConnectSingleStreamModel.EditableContent editableContent = mEditableContent;
        String formatedTime = mFormatedTime;
        Boolean isLoading = mIsLoading;
        String likeType = mLikeType;
        Boolean canComment = mCanComment;
        Boolean canAnswer = mCanAnswer;
        // The progress bar shows only while isLoading is true; null hides it.
        progress.setVisibility(safeUnbox(isLoading) ? View.VISIBLE : View.GONE);
        // Without editable content, the title and content keep their previous text. With it, both
        // are taken from its title and content fields.
        if (editableContent != null) {
            questionTitle.setText(editableContent.title);
            questionContent.setText(editableContent.content);
        }
        formatedTimeText.setText(formatedTime);
        bookmarkedLabel.setVisibility(safeUnbox(isBookmarked) ? View.VISIBLE : View.GONE);
        // Null counts show as "0". For example, an upvote count of 5 with a null downvote count
        // shows "5" and "0".
        upvoteCountText.setText(String.valueOf(safeUnbox(upvoteCount)));
        downvoteCountText.setText(String.valueOf(safeUnbox(downvoteCount)));
        // Both buttons get the same like type; true is passed with the upvote button and false
        // with the downvote button.
        StreamQuestionViewModel.setOnVote(upvoteButton, likeType, true);
        StreamQuestionViewModel.setOnVote(downvoteButton, likeType, false);
        // The question is locked only when canAnswer is false. With null it stays open: the label
        // is hidden and the vote buttons stay enabled.
        boolean locked = canAnswer != null && !canAnswer;
        lockedLabel.setVisibility(locked ? View.VISIBLE : View.GONE);
        // The comments area hides only when canComment is false; true or null keep it visible. A
        // null permission here shows the comments area, just as a null canAnswer leaves the locked
        // label hidden.
        commentsContainer.setVisibility(canComment != null && !canComment ? View.GONE : View.VISIBLE);
        // Both vote buttons follow the same lock. For example, canAnswer false makes locked true,
        // and setEnabled(false) is called on each button.
        upvoteButton.setEnabled(!locked);
        downvoteButton.setEnabled(!locked);
        // The included toolbar binding is flushed after this layout's own views are written.
        toolBar.executePendingBindings();
    }
}
