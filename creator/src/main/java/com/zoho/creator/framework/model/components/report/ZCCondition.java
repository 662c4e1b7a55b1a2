package com.zoho.creator.framework.model.components.report;

/** A search condition: an operator code with its value. */
public class ZCCondition {
    private int operator;
    private String value;

    public static final int BEFORE = 18;
    public static final int AFTER = 19;

    public ZCCondition(int operator, String value) {
        this.operator = operator;
        this.value = value;
    }

    /** Operators 18 to 26 compare dates (before, after, today, ... last/next n days). */
    public static boolean isDateOperator(int operator) {
        return operator >= 18 && operator <= 26;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
