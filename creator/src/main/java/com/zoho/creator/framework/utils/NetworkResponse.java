/*
 * Holds the outcome of one network fetch as either the parsed value with the raw text it came from
 * or the ZCException that ended it, plus the start time the caller supplies; the static factories
 * are the only way to build one.
 */
package com.zoho.creator.framework.utils;

import com.zoho.creator.framework.exception.ZCException;

/**
 * The outcome of a repository's network fetch: the parsed value with the raw response, or the
 * exception, and when the fetch started.
 */
public class NetworkResponse<T> {
    private final T value;
    private final String rawResponse;
    private final ZCException exception;
    private final long startTime;

    private NetworkResponse(T value, String rawResponse, ZCException exception, long startTime) {
        this.value = value;
        this.rawResponse = rawResponse;
        this.exception = exception;
        this.startTime = startTime;
    }

    public static <T> NetworkResponse<T> success(T value, String rawResponse, long startTime) {
        return new NetworkResponse<>(value, rawResponse, null, startTime);
    }

    public static <T> NetworkResponse<T> failure(ZCException exception, long startTime) {
        return new NetworkResponse<>(null, null, exception, startTime);
    }

    /**
     * Judged by the exception alone, so a success whose value is null still counts as no failure.
     */
    public boolean isFailure() {
        return exception != null;
    }

    public T getValue() {
        return value;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public ZCException getException() {
        return exception;
    }

    public long getStartTime() {
        return startTime;
    }
}
