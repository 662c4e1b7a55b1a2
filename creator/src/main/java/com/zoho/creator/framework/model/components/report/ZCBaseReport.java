/*
 * Extends the component model with a record count and an offline-view flag that reports share.
 * Both constructors pass -1 as the fifth argument to the superclass and differ only in whether a
 * query string is forwarded.
 */
package com.zoho.creator.framework.model.components.report;

import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;

/** What every report shares: a component whose records come from a view. */
public class ZCBaseReport extends ZCComponent {
    /**
     * -1 means the total is not known yet; setTotalNoOfRecords stores the real count once it is
     * available.
     */
    private int totalNoOfRecords = -1;
    private boolean isShowingOfflineView;

    public ZCBaseReport(ZCApplication zcApp, ZCComponentType type, String componentName, String componentLinkName) {
        // The same -1 is passed for every report built through either constructor.
        super(zcApp, type, componentName, componentLinkName, -1);
    }

    public ZCBaseReport(ZCApplication zcApp, ZCComponentType type, String componentName, String componentLinkName, String queryString) {
        super(zcApp, type, componentName, componentLinkName, -1, queryString);
    }

    public int getTotalNoOfRecords() {
        return totalNoOfRecords;
    }

    public void setTotalNoOfRecords(int totalNoOfRecords) {
        this.totalNoOfRecords = totalNoOfRecords;
    }

    public boolean isShowingOfflineView() {
        return isShowingOfflineView;
    }

    public void setShowingOfflineView(boolean isShowingOfflineView) {
        this.isShowingOfflineView = isShowingOfflineView;
    }

}
