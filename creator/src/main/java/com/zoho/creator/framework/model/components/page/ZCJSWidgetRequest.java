/*
 * Holds the host, path and params of one widget request as three strings, set at construction and
 * replaceable through the setters.
 */
package com.zoho.creator.framework.model.components.page;

/** A request a JS widget of a page makes through the client. */
public class ZCJSWidgetRequest {
    private String host;
    private String path;
    /**
     * Kept as one unparsed string; this class does not split or encode it.
     */
    private String params;

    public ZCJSWidgetRequest(String host, String path, String params) {
        this.host = host;
        this.path = path;
        this.params = params;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

}
