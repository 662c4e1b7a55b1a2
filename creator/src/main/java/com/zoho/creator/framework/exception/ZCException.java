package com.zoho.creator.framework.exception;

import com.zoho.creator.framework.utils.ZCAPI;

/**
 * An error of an SDK call. The type says what failed: 1 no network, 2 a general error, 3 no
 * licence, 5 invalid data, 10 an invalid sign-in, 11 an unexpected HTML response.
 */
public class ZCException extends Exception {
    private int type;
    private String logMessage;
    private int apiStatusCode = -1;
    private String apiName;
    private ZCAPI zcApi;

    public static final int NETWORK_ERROR = 1;
    public static final int GENERAL_ERROR = 2;
    public static final int LICENSE_ERROR = 3;
    public static final int ERROR_OCCURED = 5;
    public static final int INVALID_TICKET = 10;

    public ZCException(String message, int type) {
        this(message, type, null);
    }

    public ZCException(String message, int type, String logMessage) {
        super(message);
        this.type = type;
        this.logMessage = logMessage;
    }

    /** Names the call that failed; returns this exception so it can be thrown in one line. */
    public ZCException setApiDetails(String apiName, ZCAPI zcApi) {
        this.apiName = apiName;
        this.zcApi = zcApi;
        return this;
    }

    public boolean isNetworkUnAvailableException() {
        return type == NETWORK_ERROR;
    }

    @Override
    public String toString() {
        return getClass().getName() + ": " + getMessage() + " (" + type + (logMessage != null ? ", " + logMessage : "") + ")";
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }

    public int getApiStatusCode() {
        return apiStatusCode;
    }

    public void setApiStatusCode(int apiStatusCode) {
        this.apiStatusCode = apiStatusCode;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public ZCAPI getZcApi() {
        return zcApi;
    }

    public void setZcApi(ZCAPI zcApi) {
        this.zcApi = zcApi;
    }

}
