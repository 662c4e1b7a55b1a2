package com.zoho.creator.framework.model.components.page;

import com.zoho.creator.framework.model.components.ZCOpenUrl;

import java.util.ArrayList;
import java.util.List;

/** What a page asks the client to do once it is shown: URLs to open. */
public class ZCClientTask {
    private List<ZCOpenUrl> openUrls = new ArrayList<>();


    public List<ZCOpenUrl> getOpenUrls() {
        return openUrls;
    }

    public void setOpenUrls(List<ZCOpenUrl> openUrls) {
        this.openUrls = openUrls;
    }

}
