/*
 * Holds an assignee through plain setters and getters, with no JSON annotations.
 */
package com.zoho.zohopulse.main.model.tasks;

/** A member a task is assigned to. */
public class AssignedMainModel {
    /**
     * All four fields stay null until they are set.
     */
    private String zuid, id, email, name;

    public void setZuid(String zuid) { this.zuid = zuid; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setEmail(String email) { this.email = email; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
