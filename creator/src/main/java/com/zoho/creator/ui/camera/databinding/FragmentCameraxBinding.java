/*
 * Inflates fragment_camerax and looks up the preview surface, the title and timer texts, the four
 * buttons, the self-timer view and the focus ring once, so code using the layout reads them as
 * fields instead of searching the view tree each time. The static inflate is the only way to build
 * one. It either hands the root back for the caller to attach, or adds it to the parent itself.
 */
package com.zoho.creator.ui.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Button;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import com.zoho.creator.ui.camera.R;
import com.zoho.creator.ui.camera.views.CircularAutoFocusView;

/** The views of fragment_camerax, in the form a view binding gives them. */
public final class FragmentCameraxBinding {
    private final FrameLayout rootView;
    public final PreviewView viewFinder;
    public final TextView titleTextView;
    public final Button cameraSwitchButton;
    public final Button galleryButton;
    public final Button captureButton;
    public final Button flashButton;
    public final TextView timerTextView;
    public final View selfTimerView;
    public final CircularAutoFocusView mAutoFocusView;

    private FragmentCameraxBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.viewFinder = rootView.findViewById(R.id.viewFinder);
        this.titleTextView = rootView.findViewById(R.id.titleTextView);
        this.cameraSwitchButton = rootView.findViewById(R.id.cameraSwitchButton);
        this.galleryButton = rootView.findViewById(R.id.galleryButton);
        this.captureButton = rootView.findViewById(R.id.captureButton);
        this.flashButton = rootView.findViewById(R.id.flashButton);
        this.timerTextView = rootView.findViewById(R.id.timerTextView);
        this.selfTimerView = rootView.findViewById(R.id.selfTimerView);
        this.mAutoFocusView = rootView.findViewById(R.id.mAutoFocusView);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentCameraxBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attach false, so the parent only supplies layout params and the view is
        // never added twice. It joins the parent below only when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_camerax, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The layout's root must be a FrameLayout, or this cast throws ClassCastException.
        return new FragmentCameraxBinding((FrameLayout) root);
    }
}
