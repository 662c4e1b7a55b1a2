/*
 * Collects what a function run returned for display: a message, an error flag and tasks, plus info
 * messages, a success message and the parts of a URL to open. All members are plain properties
 * with no link between them, so callers read isError and successMessage each on its own.
 */
package com.zoho.creator.framework.model.components.page;

import com.zoho.creator.framework.model.components.ZCOpenUrl;
import com.zoho.creator.framework.model.workflow.Task;

import java.util.ArrayList;
import java.util.List;

/** What a page button's function returned: a message and tasks. */
public class ZCCustomFunctionResponse {
    /**
     * Null until set, unlike successMessage below, which starts as an empty string; readers of
     * both need to handle both cases.
     */
    private String message;
    private boolean isError;
    /**
     * Starts as an empty list; setTasks stores the given list itself.
     */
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


    // What a page's function hands back to show: info messages, a success message and a URL to open.
    private List<String> infoMsg = new ArrayList<>();
    private String successMessage = "";
    private String openUrlValue = "";
    /**
     * Defaults to NEW_WINDOW, and the other URL parts start as empty strings.
     */
    private ZCOpenUrl.WindowType openUrlWindowType = ZCOpenUrl.WindowType.NEW_WINDOW;
    private String openUrlIframeName = "";

    public List<String> getInfoMsg() { return infoMsg; }
    public void setInfoMsg(List<String> infoMsg) { this.infoMsg = infoMsg; }
    public String getSuccessMessage() { return successMessage; }
    public void setSuccessMessage(String successMessage) { this.successMessage = successMessage; }
    public String getOpenUrlValue() { return openUrlValue; }
    public void setOpenUrlValue(String openUrlValue) { this.openUrlValue = openUrlValue; }
    public ZCOpenUrl.WindowType getOpenUrlWindowType() { return openUrlWindowType; }
    public void setOpenUrlWindowType(ZCOpenUrl.WindowType openUrlWindowType) { this.openUrlWindowType = openUrlWindowType; }
    public String getOpenUrlIframeName() { return openUrlIframeName; }
    public void setOpenUrlIframeName(String openUrlIframeName) { this.openUrlIframeName = openUrlIframeName; }
}
