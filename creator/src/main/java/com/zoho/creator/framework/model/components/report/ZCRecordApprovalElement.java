/*
 * Holds one record that awaits approval: the approval id, the record id, the form and report link
 * names, and the actions offered. Only the two ids are set at construction. The other fields start
 * null until their setters run.
 */
package com.zoho.creator.framework.model.components.report;

import java.util.List;

/** A record waiting for the user's approval, with the actions offered. */
public class ZCRecordApprovalElement {
    private String approvalId;
    private String recordId;
    private String formLinkName;
    private String reportLinkName;
    /**
     * Null until setActions is called; the list passed in is stored as is.
     */
    private List<ZCAction> actions;

    public ZCRecordApprovalElement(String approvalId, String recordId) {
        this.approvalId = approvalId;
        this.recordId = recordId;
    }

    public String getApprovalId() {
        return approvalId;
    }

    public void setApprovalId(String approvalId) {
        this.approvalId = approvalId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getFormLinkName() {
        return formLinkName;
    }

    public void setFormLinkName(String formLinkName) {
        this.formLinkName = formLinkName;
    }

    /** The report the record is approved through. */
    public String getReportLinkName() {
        return reportLinkName;
    }

    public void setReportLinkName(String reportLinkName) {
        this.reportLinkName = reportLinkName;
    }

    public List<ZCAction> getActions() {

        return actions;
    }

    public void setActions(List<ZCAction> actions) {
        this.actions = actions;
    }

}
