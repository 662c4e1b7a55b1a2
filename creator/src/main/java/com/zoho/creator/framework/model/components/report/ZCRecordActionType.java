/*
 * Lists the three modes a record action can use.
 */
package com.zoho.creator.framework.model.components.report;

public enum ZCRecordActionType {
    DO_NOTHING, SHOW_HEADER_OR_PERFORM_ACTION, SHOW_LIST_OF_ACTIONS_IN_POPUP;


}
