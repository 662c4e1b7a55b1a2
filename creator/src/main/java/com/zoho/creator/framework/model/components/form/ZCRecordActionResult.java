/*
 * Carries the outcome of an action for one record: its id, a message, a success flag and the tasks
 * returned with it. All of these can be changed after construction.
 */
package com.zoho.creator.framework.model.components.form;

import com.zoho.creator.framework.model.workflow.Task;

import java.util.ArrayList;
import java.util.List;

/** What an action did to one record: its message and the tasks its script returned. */
public class ZCRecordActionResult {
    private String recordId;
    private String message;
    /**
     * Starts true and the constructor leaves it that way, so a failure has to be marked with
     * setSuccess(false).
     */
    private boolean isSuccess = true;
    /**
     * Starts as an empty list, so readers need no null check unless setTaskActions is given null.
     */
    private List<Task> taskActions = new ArrayList<>();

    public ZCRecordActionResult(String recordId, String message) {
        this.recordId = recordId;
        this.message = message;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public List<Task> getTaskActions() {
        return taskActions;
    }

    public void setTaskActions(List<Task> taskActions) {
        this.taskActions = taskActions;
    }

}
