package com.zoho.creator.framework.model.workflow;

import com.zoho.creator.framework.model.components.ZCOpenUrl;

/** A URL to open after the action. */
public class OpenURLTask extends Task {

    public OpenURLTask(ZCOpenUrl openUrl) {
        setZcOpenUrl(openUrl);
    }

}
