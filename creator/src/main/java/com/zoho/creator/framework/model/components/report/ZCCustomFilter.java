/*
 * Pairs a saved filter's numeric id with its name; both are set at construction and can be
 * replaced later.
 */
package com.zoho.creator.framework.model.components.report;

/** A saved filter of a report. */
public class ZCCustomFilter {
    private long id;
    private String name;

    public ZCCustomFilter(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
