package com.zoho.creator.framework.model.workflow;

import java.util.List;

/** Alert messages shown one after another. */
public class AlertTask extends Task {

    public AlertTask(List<String> messageList) {
        setMessageList(messageList);
    }

}
