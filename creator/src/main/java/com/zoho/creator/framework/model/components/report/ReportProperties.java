package com.zoho.creator.framework.model.components.report;

/** What a report screen was asked to do when it loads (an action id, loading state). */
public class ReportProperties {
    private int actionID = -1;
    private boolean isDismissLoading;

    public int getActionID() {
        return actionID;
    }

    public void setActionID(int actionID) {
        this.actionID = actionID;
    }

    public boolean isDismissLoading() {
        return isDismissLoading;
    }

    public void setDismissLoading(boolean isDismissLoading) {
        this.isDismissLoading = isDismissLoading;
    }

}
