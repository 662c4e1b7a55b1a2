/*
 * Describes one part of a compound field by its link name and display name. Its three flags
 * (required, hidden and disabled) start false and change only through their setters.
 */
package com.zoho.creator.framework.model.components.form;

/** A part of a name or address field (first name, city, ...). */
public class ZCSubField {
    /**
     * Both names are stored exactly as given, with no null or empty check.
     */
    private String subFieldLinkName;
    private String subFieldDisplayName;
    private boolean isRequired;
    private boolean isSubFieldHidden;
    private boolean isSubFieldDisabled;

    public boolean isSubFieldHidden() {
        return isSubFieldHidden;
    }

    public void setSubFieldHidden(boolean isSubFieldHidden) {
        this.isSubFieldHidden = isSubFieldHidden;
    }

    public boolean isSubFieldDisabled() {
        return isSubFieldDisabled;
    }

    public void setSubFieldDisabled(boolean isSubFieldDisabled) {
        this.isSubFieldDisabled = isSubFieldDisabled;
    }

    public ZCSubField(String subFieldLinkName, String subFieldDisplayName) {
        this.subFieldLinkName = subFieldLinkName;
        this.subFieldDisplayName = subFieldDisplayName;
    }

    public String getSubFieldLinkName() {
        return subFieldLinkName;
    }

    public void setSubFieldLinkName(String subFieldLinkName) {
        this.subFieldLinkName = subFieldLinkName;
    }

    public String getSubFieldDisplayName() {
        return subFieldDisplayName;
    }

    public void setSubFieldDisplayName(String subFieldDisplayName) {
        this.subFieldDisplayName = subFieldDisplayName;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

}
