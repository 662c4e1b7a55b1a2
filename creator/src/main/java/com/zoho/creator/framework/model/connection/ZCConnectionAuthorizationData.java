/*
 * Pairs an id and a name with a Type that says whether the entry is an authorisation or a
 * connection. ZCConnectionAuthorizations keeps lists of these entries.
 */
package com.zoho.creator.framework.model.connection;

/** An existing authorisation, or another connection whose authorisation may be reused. */
public class ZCConnectionAuthorizationData {
    private String id;
    private String name;
    private Type type;

    /**
     * There are only two kinds, and an entry built with a null type, which the constructor allows,
     * matches neither of them.
     */
    public enum Type {
        AUTHORIZATION, CONNECTION
    }

    public ZCConnectionAuthorizationData(String id, String name, Type type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

}
