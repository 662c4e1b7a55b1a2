package com.zoho.creator.framework.model.components.report;

/**
 * The aggregates of one report column over the report's records (those its criteria give): the
 * least, the greatest, the average and the total; null where the column has none. The column is
 * named by its field link name in fieldDisplayName, which the table report matches to its columns.
 */
public class ZCColumnAggregateData {
    private String fieldDisplayName;
    private String minValue;
    private String maxValue;
    private String sum;
    private String average;

    public ZCColumnAggregateData(String fieldDisplayName, String minValue, String maxValue, String sum, String average) {
        this.fieldDisplayName = fieldDisplayName;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.sum = sum;
        this.average = average;
    }

    public String getFieldDisplayName() {
        return fieldDisplayName;
    }

    public String getMinValue() {
        return minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public String getSum() {
        return sum;
    }

    public String getAverage() {
        return average;
    }
}
