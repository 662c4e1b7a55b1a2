/*
 * Gives typed access to the five views of a large link preview: the image, the play button, the
 * title, the short description and the address text. The layout declares no variables and
 * bindViews does nothing, so the code that owns this binding sets every view directly through
 * these fields.
 */
package com.zoho.zohopulse.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.zoho.zohopulse.client.BR;
import com.zoho.zohopulse.client.R;
import com.zoho.zohopulse.viewutils.CustomTextView;

/**
 * Views of link_feed_large_img: a large link preview (picture, title, description, site, play button).
 */
public class LinkFeedLargeImgBinding extends AppViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.link_large_img, 1);
        sViewsWithIds.put(R.id.video_play_large_btn, 2);
        sViewsWithIds.put(R.id.link_title_large_text, 3);
        sViewsWithIds.put(R.id.link_short_desc_large_text, 4);
        sViewsWithIds.put(R.id.link_address_large_txt, 5);
    }

    @NonNull
    public final ImageView linkLargeImg;
    @NonNull
    public final ImageView videoPlayLargeBtn;
    @NonNull
    public final CustomTextView linkTitleLargeText;
    @NonNull
    public final CustomTextView linkShortDescLargeText;
    @NonNull
    public final CustomTextView linkAddressLargeTxt;

    public LinkFeedLargeImgBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root at 0 and the five id'd views at 1 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private LinkFeedLargeImgBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.linkLargeImg = (ImageView) bindings[1];
        this.videoPlayLargeBtn = (ImageView) bindings[2];
        this.linkTitleLargeText = (CustomTextView) bindings[3];
        this.linkShortDescLargeText = (CustomTextView) bindings[4];
        this.linkAddressLargeTxt = (CustomTextView) bindings[5];
        attach(root);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist, so every id is refused.
        return false;
    }

    @Override
    protected void bindViews() {
    }
}
