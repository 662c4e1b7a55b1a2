package com.zoho.creator.framework.model.components.page;

import com.zoho.creator.framework.model.workflow.Task;

import java.util.ArrayList;
import java.util.List;

/** What a page button's function returned: a message and tasks. */
public class ZCCustomFunctionResponse {
    private String message;
    private boolean isError;
    private List<Task> tasks = new ArrayList<>();


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean isError) {
        this.isError = isError;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }

}
