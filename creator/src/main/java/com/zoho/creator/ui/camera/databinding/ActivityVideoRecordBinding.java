/*
 * Inflates activity_video_record without a parent, so the root is attached later by
 * VideoRecordActivity's setContentView. Its fragment container is looked up once, and fragments
 * are swapped in by that container's id.
 */
package com.zoho.creator.ui.camera.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zoho.creator.ui.camera.R;

/** The views of activity_video_record, in the form a view binding gives them. */
public final class ActivityVideoRecordBinding {
    private final FrameLayout rootView;
    public final FrameLayout fragmentPlace;

    private ActivityVideoRecordBinding(FrameLayout rootView) {
        this.rootView = rootView;
        // The container whose id VideoRecordActivity and VideoRecordFragment pass to replace() to
        // show the recorder and then the previewer.
        this.fragmentPlace = rootView.findViewById(R.id.fragmentPlace);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityVideoRecordBinding inflate(LayoutInflater inflater) {
        return new ActivityVideoRecordBinding((FrameLayout) inflater.inflate(R.layout.activity_video_record, null, false));
    }
}
