package com.zoho.creator.framework.model;

/** A demo user as requests name it; id "-1" stands for no demo user. */
public class ZCDemoUserIdNamePair implements java.io.Serializable {
    private String id;
    private String name;

    public ZCDemoUserIdNamePair(String id, String name) {
        this.id = id;
        this.name = name;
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

}
