/*
 * Holds one action as a menu item: its type, the label shown, a link name, an optional custom
 * action id, a criteria flag and a button position. The objects are plain mutable holders. The two
 * constructors differ only in whether the custom action id is given, and the longer one builds on
 * the shorter.
 */
package com.zoho.creator.framework.model.components.report;

/** A report or record action as a menu shows it. */
public class ZCAction {
    private ZCActionType type;
    private String actionName;
    private String actionDisplayName;
    private String actionLinkName;
    /**
     * -1 marks an action with no custom action id; it stays -1 unless the four-argument
     * constructor or setCustomActionId supplies one.
     */
    private long customActionId = -1;
    private boolean isCriteriaSet;
    private int buttonPosition;

    public ZCAction(ZCActionType type, String actionDisplayName, String actionLinkName) {
        this.type = type;
        this.actionDisplayName = actionDisplayName;
        // actionName starts equal to the display name. After that, each of the two has its own
        // setter, and changing one leaves the other as it was.
        this.actionName = actionDisplayName;
        this.actionLinkName = actionLinkName;
    }

    public ZCAction(ZCActionType type, String actionDisplayName, String actionLinkName, long customActionId) {
        // Chains to the three-argument constructor so the type and both names are set the same
        // way, then replaces the default -1 with the given id.
        this(type, actionDisplayName, actionLinkName);
        this.customActionId = customActionId;
    }

    public ZCActionType getType() {
        return type;
    }

    public void setType(ZCActionType type) {
        this.type = type;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getActionDisplayName() {
        return actionDisplayName;
    }

    public void setActionDisplayName(String actionDisplayName) {
        this.actionDisplayName = actionDisplayName;
    }

    public String getActionLinkName() {
        return actionLinkName;
    }

    public void setActionLinkName(String actionLinkName) {
        this.actionLinkName = actionLinkName;
    }

    public long getCustomActionId() {
        return customActionId;
    }

    public void setCustomActionId(long customActionId) {
        this.customActionId = customActionId;
    }

    public boolean isCriteriaSet() {
        return isCriteriaSet;
    }

    public void setCriteriaSet(boolean isCriteriaSet) {
        this.isCriteriaSet = isCriteriaSet;
    }

    public int getButtonPosition() {
        return buttonPosition;
    }

    public void setButtonPosition(int buttonPosition) {
        this.buttonPosition = buttonPosition;
    }

}
