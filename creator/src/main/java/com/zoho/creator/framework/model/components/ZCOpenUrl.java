/*
 * Holds the URL, window type and window name of an open-url action. The constructor sets all
 * three, and each field has a plain getter and setter.
 */
package com.zoho.creator.framework.model.components;

/** An "open url" task: a URL with the window it opens in. */
public class ZCOpenUrl {
    private String openUrlValue;
    private WindowType openUrlWindowType;
    private String openUrlWindowName;

    public enum WindowType {
        SAME_WINDOW, NEW_WINDOW, POPUP_WINDOW, PARENT_WINDOW, IFRAME
    }

    /**
     * Stores the arguments as given with no checks, so a null URL, type or name is kept.
     */
    public ZCOpenUrl(String openUrlValue, WindowType openUrlWindowType, String openUrlWindowName) {
        this.openUrlValue = openUrlValue;
        this.openUrlWindowType = openUrlWindowType;
        this.openUrlWindowName = openUrlWindowName;
    }

    public String getOpenUrlValue() {
        return openUrlValue;
    }

    public void setOpenUrlValue(String openUrlValue) {
        this.openUrlValue = openUrlValue;
    }

    public WindowType getOpenUrlWindowType() {
        return openUrlWindowType;
    }

    public void setOpenUrlWindowType(WindowType openUrlWindowType) {
        this.openUrlWindowType = openUrlWindowType;
    }

    public String getOpenUrlWindowName() {
        return openUrlWindowName;
    }

    public void setOpenUrlWindowName(String openUrlWindowName) {
        this.openUrlWindowName = openUrlWindowName;
    }

}
