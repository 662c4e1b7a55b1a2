/*
 * Holds one tab's id, name, sequence number and custom-layout flag, plus the list of ZCCell cells
 * placed on it, all as plain mutable fields with getters and setters and no validation.
 */
package com.zoho.creator.framework.model.components.report;

import java.util.ArrayList;
import java.util.List;

/** A tab of a record summary with its cells. */
public class ZCTab {
    private long tabId;
    private String tabName;
    private int sequence;
    private boolean isCustomLayout;
    /**
     * Starts as an empty ArrayList, so a new tab has no cells but a non-null list unless
     * setComponents(null) is called.
     */
    private List<ZCCell> components = new ArrayList<>();

    public ZCTab(long tabId, String tabName, int sequence, boolean isCustomLayout) {
        this.tabId = tabId;
        this.tabName = tabName;
        this.sequence = sequence;
        this.isCustomLayout = isCustomLayout;
    }

    public long getTabId() {
        return tabId;
    }

    public void setTabId(long tabId) {
        this.tabId = tabId;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean isCustomLayout() {
        return isCustomLayout;
    }

    public void setCustomLayout(boolean isCustomLayout) {
        this.isCustomLayout = isCustomLayout;
    }

    /**
     * Returns the live list, not a copy, so adding or removing cells through it changes this tab.
     */
    public List<ZCCell> getComponents() {
        return components;
    }

    public void setComponents(List<ZCCell> components) {
        this.components = components;
    }

}
