/*
 * Holds one report filter: its link name, its label, the choices it offers and the choices picked.
 * Both lists start empty. They are returned by reference, so callers either change them in place
 * or replace them with the setters.
 */
package com.zoho.creator.framework.model.components.report;

import com.zoho.creator.framework.model.components.form.ZCChoice;

import java.util.ArrayList;
import java.util.List;

/** A field filter of a report with its values. */
public class ZCFilter {
    private String filterLinkName;
    private String displayName;
    private List<ZCChoice> values = new ArrayList<>();
    /**
     * Kept apart from values. Nothing here checks that a selected choice also appears in values.
     */
    private List<ZCChoice> selectedValues = new ArrayList<>();

    public ZCFilter(String filterLinkName, String displayName) {
        this.filterLinkName = filterLinkName;
        this.displayName = displayName;
    }

    public String getFilterLinkName() {
        return filterLinkName;
    }

    public void setFilterLinkName(String filterLinkName) {
        this.filterLinkName = filterLinkName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<ZCChoice> getValues() {
        return values;
    }

    public void setValues(List<ZCChoice> values) {
        this.values = values;
    }

    public List<ZCChoice> getSelectedValues() {
        return selectedValues;
    }

    public void setSelectedValues(List<ZCChoice> selectedValues) {
        this.selectedValues = selectedValues;
    }

}
