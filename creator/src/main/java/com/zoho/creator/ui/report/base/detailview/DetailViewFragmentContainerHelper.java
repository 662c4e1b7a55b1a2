package com.zoho.creator.ui.report.base.detailview;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.report.ZCAction;
import com.zoho.creator.framework.model.components.report.ZCRecord;
import com.zoho.creator.framework.model.components.report.ZCReport;

/**
 * What hosts a record summary builds around it: the options menu of the record's actions and the
 * summary's properties. Java, so that callers read the properties both as a property and through
 * the getter.
 */
public interface DetailViewFragmentContainerHelper {

    /** Runs a record action the container offers. */
    interface DetailViewFragmentHelper {
        void onClickForActionExecution(ZCAction action, ZCRecord record);
    }

    DetailViewCustomProperties getDetailViewCustomProperties();

    void onCreateOptionsMenu(Menu menu, MenuInflater inflater, ZCApplication zcApp, ZCComponent zcComponent, ZCReport report,
                             ZCRecord record, View fragmentView, DetailViewFragmentHelper detailViewFragmentHelper);
}
