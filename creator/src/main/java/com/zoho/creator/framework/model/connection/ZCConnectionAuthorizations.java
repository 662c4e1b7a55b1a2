/*
 * Groups two lists of ZCConnectionAuthorizationData, one for authorisations and one for
 * connections, and only stores and returns them.
 */
package com.zoho.creator.framework.model.connection;

import java.util.List;

/** The authorisations of a connection and the connections of the same service. */
public class ZCConnectionAuthorizations {
    private List<ZCConnectionAuthorizationData> authorizations;
    private List<ZCConnectionAuthorizationData> connections;

    /**
     * Keeps the lists passed in rather than copies, so later changes by the caller show here.
     * Either list may be null, and nothing checks that an element's Type matches the list it sits
     * in.
     */
    public ZCConnectionAuthorizations(List<ZCConnectionAuthorizationData> authorizations, List<ZCConnectionAuthorizationData> connections) {
        this.authorizations = authorizations;
        this.connections = connections;
    }

    public List<ZCConnectionAuthorizationData> getAuthorizations() {
        return authorizations;
    }

    public void setAuthorizations(List<ZCConnectionAuthorizationData> authorizations) {
        this.authorizations = authorizations;
    }

    public List<ZCConnectionAuthorizationData> getConnections() {
        return connections;
    }

    public void setConnections(List<ZCConnectionAuthorizationData> connections) {
        this.connections = connections;
    }

}
