/*
 * Holds image capture settings as plain properties: a default camera number and three switches.
 */
package com.zoho.creator.framework.model.components.form;

/** How an image field takes its picture: camera, gallery, timer. */
public class ZCUserInput {
    /**
     * Stays 0 until set; this class does not interpret the number.
     */
    private int defaultCamera;
    /**
     * Camera switching and gallery picking default to allowed and the timer to off, so a fresh
     * instance permits both choices without any setter call.
     */
    private boolean isCameraSwitchAllowed = true;
    private boolean isImageFromGalleryAllowed = true;
    private boolean isTimerEnabled;

    public int getDefaultCamera() {
        return defaultCamera;
    }

    public void setDefaultCamera(int defaultCamera) {
        this.defaultCamera = defaultCamera;
    }

    public boolean isCameraSwitchAllowed() {
        return isCameraSwitchAllowed;
    }

    public void setCameraSwitchAllowed(boolean isCameraSwitchAllowed) {
        this.isCameraSwitchAllowed = isCameraSwitchAllowed;
    }

    public boolean isImageFromGalleryAllowed() {
        return isImageFromGalleryAllowed;
    }

    public void setImageFromGalleryAllowed(boolean isImageFromGalleryAllowed) {
        this.isImageFromGalleryAllowed = isImageFromGalleryAllowed;
    }

    public boolean isTimerEnabled() {
        return isTimerEnabled;
    }

    public void setTimerEnabled(boolean isTimerEnabled) {
        this.isTimerEnabled = isTimerEnabled;
    }

}
