/*
 * Binds the question detail layout. It holds the layout's views, two included sub-bindings
 * (toolbar and best answer), and nullable values for the question, its best answer, reactions,
 * bookmark, must-read and comments state. Each value arrives through its typed setter or through
 * setVariable, which routes a BR id to that setter. The setter stores the value and then passes
 * the id to variableChanged. bindViews copies every stored value, writes them to the views with
 * null treated as zero, false or hidden, and finishes by flushing the toolbar and best-answer
 * bindings.
 */
package com.zoho.zohopulse.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.zoho.zohopulse.client.BR;
import com.zoho.zohopulse.client.R;
import com.zoho.zohopulse.main.model.CommentsModel;
import com.zoho.zohopulse.main.model.ReactionsItemModel;
import com.zoho.zohopulse.main.streamquestion.StreamQuestionViewModel;
import com.zoho.zohopulse.viewutils.ReactionUtils;
import java.util.ArrayList;

/**
 * Views and values of stream_question_detail_layout: the question, its best answer, reactions and flags.
 */
public class StreamQuestionDetailLayoutBinding extends AppViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Seventeen slots, matching the bindings array.
        sIncludes = new ViewDataBinding.IncludedLayouts(17);
        // Both includes sit inside the root (slot 0). The toolbar takes slot 15 and the best
        // answer slot 16, right after the fourteen id slots.
        sIncludes.setIncludes(0, new String[] {"create_toolbar_layout", "best_answer_layout"}, new int[] {15, 16}, new int[] {R.layout.create_toolbar_layout, R.layout.best_answer_layout});
        sViewsWithIds = new SparseIntArray();
        // The private constructor reads slots 1 to 14 by position, so each index here must match
        // the cast there.
        sViewsWithIds.put(R.id.scrollview, 1);
        sViewsWithIds.put(R.id.question_title, 2);
        sViewsWithIds.put(R.id.question_content, 3);
        sViewsWithIds.put(R.id.formated_time_text, 4);
        sViewsWithIds.put(R.id.must_read_label, 5);
        sViewsWithIds.put(R.id.reactions_layout, 6);
        sViewsWithIds.put(R.id.like_button, 7);
        sViewsWithIds.put(R.id.like_count_text, 8);
        sViewsWithIds.put(R.id.reactions_button, 9);
        sViewsWithIds.put(R.id.bookmark_button, 10);
        sViewsWithIds.put(R.id.actions_button, 11);
        sViewsWithIds.put(R.id.locked_label, 12);
        sViewsWithIds.put(R.id.question_comments_recyclerview, 13);
        sViewsWithIds.put(R.id.comments_container, 14);
    }

    @NonNull
    public final ScrollView scrollview;
    @NonNull
    public final TextView questionTitle;
    @NonNull
    public final TextView questionContent;
    @NonNull
    public final TextView formatedTimeText;
    @NonNull
    public final TextView mustReadLabel;
    @NonNull
    public final LinearLayout reactionsLayout;
    @NonNull
    public final TextView likeButton;
    @NonNull
    public final TextView likeCountText;
    @NonNull
    public final TextView reactionsButton;
    @NonNull
    public final TextView bookmarkButton;
    @NonNull
    public final TextView actionsButton;
    @NonNull
    public final TextView lockedLabel;
    @NonNull
    public final RecyclerView questionCommentsRecyclerview;
    @NonNull
    public final FrameLayout commentsContainer;
    @NonNull
    public final CreateToolbarLayoutBinding toolBar;
    @NonNull
    public final BestAnswerLayoutBinding bestAnsView;
    /**
     * Bound values. Each stays null until its setter runs, and bindViews reads null as zero, false
     * or absent, depending on the field.
     */
    @Nullable
    protected StreamQuestionViewModel mViewModel;
    @Nullable
    protected CommentsModel mBestComment;
    @Nullable
    protected String mBestCommentLikeType;
    @Nullable
    protected String mFormatedTime;
    @Nullable
    protected Integer mLikeCount;
    @Nullable
    protected ArrayList<ReactionsItemModel> mLikeReactionsList;
    @Nullable
    protected Integer mBestCommentLikeCount;
    @Nullable
    protected ArrayList<ReactionsItemModel> mBestCommentLikeReactionsList;
    @Nullable
    protected Boolean mIsBookmarked;
    @Nullable
    protected Boolean mIsCommentsEnabled;
    @Nullable
    protected Boolean mIsMustRead;

    public StreamQuestionDetailLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 17 slots, so the largest index used, 16, must stay below
        // that count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private StreamQuestionDetailLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.scrollview = (ScrollView) bindings[1];
        this.questionTitle = (TextView) bindings[2];
        this.questionContent = (TextView) bindings[3];
        this.formatedTimeText = (TextView) bindings[4];
        this.mustReadLabel = (TextView) bindings[5];
        this.reactionsLayout = (LinearLayout) bindings[6];
        this.likeButton = (TextView) bindings[7];
        this.likeCountText = (TextView) bindings[8];
        this.reactionsButton = (TextView) bindings[9];
        this.bookmarkButton = (TextView) bindings[10];
        this.actionsButton = (TextView) bindings[11];
        this.lockedLabel = (TextView) bindings[12];
        this.questionCommentsRecyclerview = (RecyclerView) bindings[13];
        this.commentsContainer = (FrameLayout) bindings[14];
        this.toolBar = (CreateToolbarLayoutBinding) bindings[15];
        this.bestAnsView = (BestAnswerLayoutBinding) bindings[16];
        attach(root);
    }

    @Nullable
    public StreamQuestionViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable StreamQuestionViewModel viewModel) {
        this.mViewModel = viewModel;
        // The field is set before variableChanged is called with the BR id, and every setter in
        // this class keeps that order.
        variableChanged(BR.viewModel);
    }

    @Nullable
    public CommentsModel getBestComment() {
        return mBestComment;
    }

    public void setBestComment(@Nullable CommentsModel bestComment) {
        this.mBestComment = bestComment;
        variableChanged(BR.bestComment);
    }

    @Nullable
    public String getBestCommentLikeType() {
        return mBestCommentLikeType;
    }

    public void setBestCommentLikeType(@Nullable String bestCommentLikeType) {
        this.mBestCommentLikeType = bestCommentLikeType;
        variableChanged(BR.bestCommentLikeType);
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
    public Integer getLikeCount() {
        return mLikeCount;
    }

    public void setLikeCount(@Nullable Integer likeCount) {
        this.mLikeCount = likeCount;
        variableChanged(BR.likeCount);
    }

    @Nullable
    public ArrayList<ReactionsItemModel> getLikeReactionsList() {
        return mLikeReactionsList;
    }

    public void setLikeReactionsList(@Nullable ArrayList<ReactionsItemModel> likeReactionsList) {
        this.mLikeReactionsList = likeReactionsList;
        variableChanged(BR.likeReactionsList);
    }

    @Nullable
    public Integer getBestCommentLikeCount() {
        return mBestCommentLikeCount;
    }

    public void setBestCommentLikeCount(@Nullable Integer bestCommentLikeCount) {
        this.mBestCommentLikeCount = bestCommentLikeCount;
        variableChanged(BR.bestCommentLikeCount);
    }

    @Nullable
    public ArrayList<ReactionsItemModel> getBestCommentLikeReactionsList() {
        return mBestCommentLikeReactionsList;
    }

    public void setBestCommentLikeReactionsList(@Nullable ArrayList<ReactionsItemModel> bestCommentLikeReactionsList) {
        this.mBestCommentLikeReactionsList = bestCommentLikeReactionsList;
        variableChanged(BR.bestCommentLikeReactionsList);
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
    public Boolean getIsCommentsEnabled() {
        return mIsCommentsEnabled;
    }

    public void setIsCommentsEnabled(@Nullable Boolean isCommentsEnabled) {
        this.mIsCommentsEnabled = isCommentsEnabled;
        variableChanged(BR.isCommentsEnabled);
    }

    @Nullable
    public Boolean getIsMustRead() {
        return mIsMustRead;
    }

    public void setIsMustRead(@Nullable Boolean isMustRead) {
        this.mIsMustRead = isMustRead;
        variableChanged(BR.isMustRead);
    }

    /**
     * Tests the ids one at a time and stops at the first match; an unknown id returns false. Each
     * cast throws ClassCastException when the object has the wrong type. The list casts check only
     * that the object is an ArrayList, not the type of its elements.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((StreamQuestionViewModel) variable);
            return true;
        }
        if (BR.bestComment == variableId) {
            setBestComment((CommentsModel) variable);
            return true;
        }
        if (BR.bestCommentLikeType == variableId) {
            setBestCommentLikeType((String) variable);
            return true;
        }
        if (BR.formatedTime == variableId) {
            setFormatedTime((String) variable);
            return true;
        }
        if (BR.likeCount == variableId) {
            setLikeCount((Integer) variable);
            return true;
        }
        if (BR.likeReactionsList == variableId) {
            setLikeReactionsList((ArrayList<ReactionsItemModel>) variable);
            return true;
        }
        if (BR.bestCommentLikeCount == variableId) {
            setBestCommentLikeCount((Integer) variable);
            return true;
        }
        if (BR.bestCommentLikeReactionsList == variableId) {
            setBestCommentLikeReactionsList((ArrayList<ReactionsItemModel>) variable);
            return true;
        }
        if (BR.isBookmarked == variableId) {
            setIsBookmarked((Boolean) variable);
            return true;
        }
        if (BR.isCommentsEnabled == variableId) {
            setIsCommentsEnabled((Boolean) variable);
            return true;
        }
        if (BR.isMustRead == variableId) {
            setIsMustRead((Boolean) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void bindViews() {
        // Each field is copied into a local first, so it is read once per pass and each null check
        // below tests the same value that is then used.
        StreamQuestionViewModel viewModel = mViewModel;
        CommentsModel bestComment = mBestComment;
        String bestCommentLikeType = mBestCommentLikeType;
        String formatedTime = mFormatedTime;
        Integer likeCount = mLikeCount;
        ArrayList<ReactionsItemModel> likeReactionsList = mLikeReactionsList;
        Integer bestCommentLikeCount = mBestCommentLikeCount;
        ArrayList<ReactionsItemModel> bestCommentLikeReactionsList = mBestCommentLikeReactionsList;
        Boolean isBookmarked = mIsBookmarked;
        Boolean isCommentsEnabled = mIsCommentsEnabled;
        Boolean isMustRead = mIsMustRead;
        formatedTimeText.setText(formatedTime);
        // safeUnbox turns a null count into 0, so an unset likeCount shows "0", while a count of
        // 12 shows "12".
        likeCountText.setText(String.valueOf(safeUnbox(likeCount)));
        // A null isMustRead unboxes to false, which hides the label.
        mustReadLabel.setVisibility(safeUnbox(isMustRead) ? View.VISIBLE : View.GONE);
        // The locked label shows only when isCommentsEnabled is false. Both true and null hide it.
        lockedLabel.setVisibility(isCommentsEnabled != null && !isCommentsEnabled ? View.VISIBLE : View.GONE);
        // Null counts as not bookmarked, so the button shows the bookmark_post text; true switches
        // it to remove_bookmark.
        bookmarkButton.setText(safeUnbox(isBookmarked) ? R.string.remove_bookmark : R.string.bookmark_post);
        // The reactions row is passed to ReactionUtils with the current list on every pass,
        // including when the list is null.
        ReactionUtils.addViewToLayLikeReaction(reactionsLayout, likeReactionsList);
        // The best-answer block is hidden when there is no best comment. Its inner views then keep
        // whatever text they had before.
        bestAnsView.getRoot().setVisibility(bestComment == null ? View.GONE : View.VISIBLE);
        if (bestComment != null) {
            // A best comment without user details shows no author name instead of failing on a
            // null.
            bestAnsView.bestAnsAuthor.setText(bestComment.getUserDetails() == null ? null : bestComment.getUserDetails().getName());
            bestAnsView.bestAnsContent.setText(bestComment.getContent());
            // A null best-answer count shows "0", the same as the question's count.
            bestAnsView.bestAnsLikeCount.setText(String.valueOf(safeUnbox(bestCommentLikeCount)));
            // A null or empty like type selects the like text. Any non-empty value, whatever it
            // is, selects unlike.
            bestAnsView.bestAnsLike.setText(bestCommentLikeType == null || bestCommentLikeType.isEmpty() ? R.string.like : R.string.unlike);
        }
        // The included bindings are flushed after this layout's own views, so they apply their
        // pending values in the same pass.
        toolBar.executePendingBindings();
        bestAnsView.executePendingBindings();
    }
}
