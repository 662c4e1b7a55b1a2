/*
 * Finds the best-answer views in an inflated layout and keeps them as public fields. It holds no
 * variables, so setVariable refuses every id and bindViews does nothing. The constructor asks
 * mapBindings for seven slots: slot 0 is the root, slots 1 to 5 are the text views listed in
 * sViewsWithIds, and slot 6 is the included file-attachment layout, whose binding the private
 * constructor keeps.
 */
package com.zoho.zohopulse.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.zoho.zohopulse.client.BR;
import com.zoho.zohopulse.client.R;

/**
 * Views of best_answer_layout: the best answer, its likes and its files.
 */
public class BestAnswerLayoutBinding extends AppViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Seven slots in all; the include is declared under slot 0, the root, and its binding
        // lands in slot 6.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0, new String[] {"file_attachment_template"}, new int[] {6}, new int[] {R.layout.file_attachment_template});
        // Each resource id maps to the slot its view lands in, and the casts in the private
        // constructor rely on these numbers, so renumbering one means changing both places.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.best_ans_author, 1);
        sViewsWithIds.put(R.id.best_ans_content, 2);
        sViewsWithIds.put(R.id.best_ans_like, 3);
        sViewsWithIds.put(R.id.best_ans_like_count, 4);
        sViewsWithIds.put(R.id.best_ans_clear, 5);
    }

    @NonNull
    public final TextView bestAnsAuthor;
    @NonNull
    public final TextView bestAnsContent;
    @NonNull
    public final TextView bestAnsLike;
    @NonNull
    public final TextView bestAnsLikeCount;
    @NonNull
    public final TextView bestAnsClear;
    @NonNull
    public final FileAttachmentTemplateBinding bestAnsFileAttachmentView;

    public BestAnswerLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private BestAnswerLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.bestAnsAuthor = (TextView) bindings[1];
        this.bestAnsContent = (TextView) bindings[2];
        this.bestAnsLike = (TextView) bindings[3];
        this.bestAnsLikeCount = (TextView) bindings[4];
        this.bestAnsClear = (TextView) bindings[5];
        this.bestAnsFileAttachmentView = (FileAttachmentTemplateBinding) bindings[6];
        attach(root);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable belongs to this layout, so every id is refused with false and nothing is
        // stored.
        return false;
    }

    @Override
    protected void bindViews() {
    }
}
