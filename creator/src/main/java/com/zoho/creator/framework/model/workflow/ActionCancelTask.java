package com.zoho.creator.framework.model.workflow;

/** The script cancelled the action, with a message. */
public class ActionCancelTask extends Task {

    public ActionCancelTask(String message) {
        setMessage(message);
    }

}
