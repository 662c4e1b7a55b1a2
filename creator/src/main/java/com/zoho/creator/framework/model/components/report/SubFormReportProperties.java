/*
 * Groups five values that point at a subform's records: the base app name, a linked view link
 * name, the subform component id, a record id and whether the subform is inline. The constructor
 * requires all five, and each setter replaces one of them afterwards.
 */
package com.zoho.creator.framework.model.components.report;

/** Identifies a subform's records shown as a report of their own. */
public class SubFormReportProperties {
    private String baseViewAppName;
    private String linkedViewLinkName;
    /**
     * A long, while the record id below is a String; the two are never compared or converted here.
     */
    private long subformComponentID;
    private String subFormRecordID;
    private boolean isInlineSubform;

    public SubFormReportProperties(String baseViewAppName, String linkedViewLinkName, long subformComponentID, String subFormRecordID,
                                   boolean isInlineSubform) {
        this.baseViewAppName = baseViewAppName;
        this.linkedViewLinkName = linkedViewLinkName;
        this.subformComponentID = subformComponentID;
        this.subFormRecordID = subFormRecordID;
        this.isInlineSubform = isInlineSubform;
    }

    public String getBaseViewAppName() {
        return baseViewAppName;
    }

    public void setBaseViewAppName(String baseViewAppName) {
        this.baseViewAppName = baseViewAppName;
    }

    public String getLinkedViewLinkName() {
        return linkedViewLinkName;
    }

    public void setLinkedViewLinkName(String linkedViewLinkName) {
        this.linkedViewLinkName = linkedViewLinkName;
    }

    public long getSubformComponentID() {
        return subformComponentID;
    }

    public void setSubformComponentID(long subformComponentID) {
        this.subformComponentID = subformComponentID;
    }

    public String getSubFormRecordID() {
        return subFormRecordID;
    }

    public void setSubFormRecordID(String subFormRecordID) {
        this.subFormRecordID = subFormRecordID;
    }

    public boolean isInlineSubform() {
        return isInlineSubform;
    }

    public void setInlineSubform(boolean isInlineSubform) {
        this.isInlineSubform = isInlineSubform;
    }

}
