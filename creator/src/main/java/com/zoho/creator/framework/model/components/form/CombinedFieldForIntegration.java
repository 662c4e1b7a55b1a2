/*
 * Pairs an outside module's field name and display name with a search value for an integration
 * field's search.
 */
package com.zoho.creator.framework.model.components.form;

/** A field of an outside module that an integration field searches on. */
public class CombinedFieldForIntegration {
    private String fieldName;
    private String displayName;
    private String searchValue;

    /**
     * The search value is not set here: it stays null until setSearchValue is called.
     */
    public CombinedFieldForIntegration(String fieldName, String displayName) {
        this.fieldName = fieldName;
        this.displayName = displayName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSearchValue() {
        return searchValue;
    }

    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

}
