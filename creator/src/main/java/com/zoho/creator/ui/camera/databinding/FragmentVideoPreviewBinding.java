/*
 * Inflates fragment_video_preview and keeps its thumbnail image, play control and OK and cancel
 * buttons as fields, looked up once when built. The static inflate is the only way to build one,
 * and it attaches the root to the parent only when asked.
 */
package com.zoho.creator.ui.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zoho.creator.ui.camera.R;

/** The views of fragment_video_preview, in the form a view binding gives them. */
public final class FragmentVideoPreviewBinding {
    private final RelativeLayout rootView;
    public final ImageView thumbnailImage;
    public final View playButton;
    public final Button okButton;
    public final Button cancelButton;

    private FragmentVideoPreviewBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        this.thumbnailImage = rootView.findViewById(R.id.thumbnailImage);
        this.playButton = rootView.findViewById(R.id.playButton);
        this.okButton = rootView.findViewById(R.id.okButton);
        this.cancelButton = rootView.findViewById(R.id.cancelButton);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static FragmentVideoPreviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the parent only gives layout params; it is added to the parent
        // just below, and only when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_video_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The layout's root must be a RelativeLayout for this cast to hold.
        return new FragmentVideoPreviewBinding((RelativeLayout) root);
    }
}
