/*
 * Describes one connection by its link name, display name and the service it targets, together
 * with two environment flags. The constructor fills the four strings, and the flags are set
 * afterwards through their setters.
 */
package com.zoho.creator.framework.model.connection;

/** A connection of an application to an outside service. */
public class ZCConnection {
    private String connectionLinkName;
    private String connectionName;
    private String serviceName;
    private String serviceDisplayName;
    /**
     * The constructor sets neither flag, so both read false until setEnvironmentBased or
     * setWorkspaceHasEnvironment is called.
     */
    private boolean isEnvironmentBased;
    private boolean isWorkspaceHasEnvironment;

    /**
     * Stores the four strings as given and does not check them for null or empty values.
     */
    public ZCConnection(String connectionLinkName, String connectionName, String serviceName, String serviceDisplayName) {
        this.connectionLinkName = connectionLinkName;
        this.connectionName = connectionName;
        this.serviceName = serviceName;
        this.serviceDisplayName = serviceDisplayName;
    }

    public String getConnectionLinkName() {
        return connectionLinkName;
    }

    public void setConnectionLinkName(String connectionLinkName) {
        this.connectionLinkName = connectionLinkName;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceDisplayName() {
        return serviceDisplayName;
    }

    public void setServiceDisplayName(String serviceDisplayName) {
        this.serviceDisplayName = serviceDisplayName;
    }

    public boolean isEnvironmentBased() {
        return isEnvironmentBased;
    }

    public void setEnvironmentBased(boolean isEnvironmentBased) {
        this.isEnvironmentBased = isEnvironmentBased;
    }

    public boolean isWorkspaceHasEnvironment() {
        return isWorkspaceHasEnvironment;
    }

    public void setWorkspaceHasEnvironment(boolean isWorkspaceHasEnvironment) {
        this.isWorkspaceHasEnvironment = isWorkspaceHasEnvironment;
    }

}
