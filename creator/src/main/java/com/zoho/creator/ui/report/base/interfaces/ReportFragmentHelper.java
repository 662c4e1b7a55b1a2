package com.zoho.creator.ui.report.base.interfaces;

import com.zoho.creator.framework.model.components.report.ZCAction;
import com.zoho.creator.framework.model.components.report.ZCRecordAction;

/** What a report screen tells its toolbar or header about its actions. */
public interface ReportFragmentHelper {
    /** The bulk action whose records are being picked, or null outside bulk selection. */
    ZCAction getBulkActionIfBulkAction();

    /** A menu of actions the screen shows in place of the report's own, or null. */
    default ZCRecordAction getCustomNavigationMenuAction() {
        return null;
    }

    void onClickForActionExecution(ZCAction zcAction);

    void onClickForBulkActionExecutionAfterSelection(ZCAction zcAction);
}
