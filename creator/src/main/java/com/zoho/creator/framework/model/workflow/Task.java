/*
 * Gives every workflow task one shared set of fields: a message, a message list, info values and
 * an open-URL object. Each subclass constructor in this package sets just one of them:
 * ActionCancelTask and SuccessMessageTask set the message, AlertTask the message list, InfoTask
 * the info values and OpenURLTask the URL. The other fields stay null unless a setter is called.
 */
package com.zoho.creator.framework.model.workflow;

import com.zoho.creator.framework.model.components.ZCOpenUrl;

import java.util.List;

/** A task a script hands back to the client: an alert, info, open url, message or cancel. */
public abstract class Task {
    /**
     * All task kinds share these fields, so a reader has to know the subclass to know which field
     * carries data; the rest read null.
     */
    private String message;
    private List<String> messageList;
    private List<String> infoValues;
    private ZCOpenUrl zcOpenUrl;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<String> messageList) {
        this.messageList = messageList;
    }

    public List<String> getInfoValues() {
        return infoValues;
    }

    public void setInfoValues(List<String> infoValues) {
        this.infoValues = infoValues;
    }

    public ZCOpenUrl getZcOpenUrl() {
        return zcOpenUrl;
    }

    public void setZcOpenUrl(ZCOpenUrl zcOpenUrl) {
        this.zcOpenUrl = zcOpenUrl;
    }

}
