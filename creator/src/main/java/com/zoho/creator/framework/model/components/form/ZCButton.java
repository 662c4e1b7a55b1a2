/*
 * Describes one form button as a mutable bean. A display name, a link name and a ZCButtonType are
 * set at construction, next to three separate flags for hidden, disabled and click-disabled, which
 * all start false. Every value can be changed later through its setter, and nothing here validates
 * the values or links the flags to each other.
 */
package com.zoho.creator.framework.model.components.form;

/** A button of a form: submit, reset, update or a custom one. */
public class ZCButton {
    private String name;
    private String linkName;
    private ZCButtonType buttonType;
    private boolean isHidden;
    private boolean isDisabled;
    /**
     * Kept apart from isDisabled: each flag is set and read on its own, so changing one never
     * changes the other.
     */
    private boolean isButtonClickDisabled;

    /**
     * None of the three arguments is checked, so any of them may be null, and the flags keep their
     * false defaults.
     */
    public ZCButton(String name, String linkName, ZCButtonType buttonType) {
        this.name = name;
        this.linkName = linkName;
        this.buttonType = buttonType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public ZCButtonType getButtonType() {
        return buttonType;
    }

    public void setButtonType(ZCButtonType buttonType) {
        this.buttonType = buttonType;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(boolean isDisabled) {
        this.isDisabled = isDisabled;
    }

    public boolean isButtonClickDisabled() {
        return isButtonClickDisabled;
    }

    public void setButtonClickDisabled(boolean isButtonClickDisabled) {
        this.isButtonClickDisabled = isButtonClickDisabled;
    }

}
