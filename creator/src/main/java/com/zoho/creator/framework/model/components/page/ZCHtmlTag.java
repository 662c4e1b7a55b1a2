/*
 * Stores display switches for an embedded component. Every boolean starts true, so a default
 * instance allows each option, and headerTextColor starts at -1.
 */
package com.zoho.creator.framework.model.components.page;

/** How a component embedded in a page shows itself: title, header menu, counts, print. */
public class ZCHtmlTag {
    private boolean hasTitle = true;
    /**
     * Stays -1 until set and is stored as a plain int with no range check.
     */
    private int headerTextColor = -1;
    private boolean isHeaderMenuAllowed = true;
    private boolean isAutoFilterAllowed = true;
    private boolean isShowRecordsCount = true;
    private boolean isPrintAllowedInSummary = true;

    /**
     * hasTitle() and getHasTitle() read the same field and always agree, and setHasTitle changes
     * what both return.
     */
    public boolean hasTitle() {
        return hasTitle;
    }

    public boolean getHasTitle() {
        return hasTitle;
    }

    public void setHasTitle(boolean hasTitle) {
        this.hasTitle = hasTitle;
    }

    public int getHeaderTextColor() {
        return headerTextColor;
    }

    public void setHeaderTextColor(int headerTextColor) {
        this.headerTextColor = headerTextColor;
    }

    public boolean isHeaderMenuAllowed() {
        return isHeaderMenuAllowed;
    }

    public void setHeaderMenuAllowed(boolean isHeaderMenuAllowed) {
        this.isHeaderMenuAllowed = isHeaderMenuAllowed;
    }

    public boolean isAutoFilterAllowed() {
        return isAutoFilterAllowed;
    }

    public void setAutoFilterAllowed(boolean isAutoFilterAllowed) {
        this.isAutoFilterAllowed = isAutoFilterAllowed;
    }

    public boolean isShowRecordsCount() {
        return isShowRecordsCount;
    }

    public void setShowRecordsCount(boolean isShowRecordsCount) {
        this.isShowRecordsCount = isShowRecordsCount;
    }

    public boolean isPrintAllowedInSummary() {
        return isPrintAllowedInSummary;
    }

    public void setPrintAllowedInSummary(boolean isPrintAllowedInSummary) {
        this.isPrintAllowedInSummary = isPrintAllowedInSummary;
    }

}
