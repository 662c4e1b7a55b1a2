package com.zoho.creator.framework.model.workflow;

import java.util.List;

/** Info values shown to the user, under a header message. */
public class InfoTask extends Task {
    private String headerMessage;

    public InfoTask(List<String> infoValues) {
        setInfoValues(infoValues);
    }

    public String getHeaderMessage() {
        return headerMessage;
    }

    public void setHeaderMessage(String headerMessage) {
        this.headerMessage = headerMessage;
    }

}
