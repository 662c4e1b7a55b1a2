package com.zoho.creator.framework.model.workflow;

/** A success message that replaces the server's. */
public class SuccessMessageTask extends Task {

    public SuccessMessageTask(String message) {
        setMessage(message);
    }

}
