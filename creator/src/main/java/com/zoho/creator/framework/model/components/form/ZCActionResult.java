/*
 * Holds the outcome of one action as plain mutable state: an error flag with a single main error
 * message, a success message, and a list of per-record results. Each value has its own getter and
 * setter, with no checks and nothing derived from the others.
 */
package com.zoho.creator.framework.model.components.form;

import java.util.ArrayList;
import java.util.List;

/** The result of a submit, update, delete or custom action. */
public class ZCActionResult {
    private boolean isError;
    private String mainErrorMessage;
    private String successMessage;
    /**
     * Starts as an empty list, so a result that never gets per-record outcomes returns an empty
     * list rather than null. The setter can still replace it with null.
     */
    private List<ZCRecordActionResult> recordActionResults = new ArrayList<>();

    public boolean isError() {
        return isError;
    }

    public void setError(boolean isError) {
        this.isError = isError;
    }

    public String getMainErrorMessage() {
        return mainErrorMessage;
    }

    public void setMainErrorMessage(String mainErrorMessage) {
        this.mainErrorMessage = mainErrorMessage;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }

    public List<ZCRecordActionResult> getRecordActionResults() {
        return recordActionResults;
    }

    /**
     * Replaces the whole list reference, and the getter returns that same list, so callers can add
     * to it in place.
     */
    public void setRecordActionResults(List<ZCRecordActionResult> recordActionResults) {
        this.recordActionResults = recordActionResults;
    }

}
