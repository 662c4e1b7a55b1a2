/*
 * Groups the actions tied to a record gesture or menu with a mode for how they are offered and a
 * reveal-first flag. The list-based constructor copies its input and switches to popup mode when
 * the list has actions. clone builds on that constructor.
 */
package com.zoho.creator.framework.model.components.report;

import java.util.ArrayList;
import java.util.List;

/** The actions behind a gesture or menu, and how they are offered. */
public class ZCRecordAction {
    /**
     * DO_NOTHING remains when the list constructor receives an empty list.
     */
    private ZCRecordActionType recordActionType = ZCRecordActionType.DO_NOTHING;
    private boolean isRevealFirstAction;

    private final List<ZCAction> actions;

    public ZCRecordAction(ZCRecordActionType recordActionType) {
        this.recordActionType = recordActionType;
        this.actions = new ArrayList<>();
    }

    public ZCRecordAction(List<ZCAction> actions) {
        // The list is copied, so later changes to the caller's list do not reach this one. A null
        // argument makes the ArrayList constructor throw.
        this.actions = new ArrayList<>(actions);
        if (!actions.isEmpty()) {
            recordActionType = ZCRecordActionType.SHOW_LIST_OF_ACTIONS_IN_POPUP;
        }
    }

    public List<ZCAction> getActions() {
        return actions;
    }

    public void addAction(ZCAction action) {
        actions.add(action);
    }

    /**
     * Returns the same field as getRecordActionType.
     */
    public ZCRecordActionType getType() {
        return recordActionType;
    }

    public boolean getRevealFirstAction() {
        return isRevealFirstAction;
    }

    public ZCRecordActionType getRecordActionType() {
        return recordActionType;
    }

    public void setRecordActionType(ZCRecordActionType recordActionType) {
        this.recordActionType = recordActionType;
    }

    public boolean isRevealFirstAction() {
        return isRevealFirstAction;
    }

    public void setRevealFirstAction(boolean isRevealFirstAction) {
        this.isRevealFirstAction = isRevealFirstAction;
    }

    /** A copy whose action list can be changed without changing this one's. */
    @Override
    public ZCRecordAction clone() {
        // The constructor copies the action list, and the type is then set directly, because the
        // constructor would only infer it from whether the list is empty. The ZCAction objects
        // themselves are shared, not duplicated.
        ZCRecordAction copy = new ZCRecordAction(actions);
        copy.recordActionType = recordActionType;
        copy.isRevealFirstAction = isRevealFirstAction;
        return copy;
    }
}
