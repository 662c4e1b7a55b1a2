package com.zoho.creator.framework.model.components.report;

/** An aggregate (sum, average, ...) of a report column. */
public class ZCColumnAggregateData {
    private String fieldName;
    private String aggregateName;
    private String value;

    public ZCColumnAggregateData(String fieldName, String aggregateName, String value) {
        this.fieldName = fieldName;
        this.aggregateName = aggregateName;
        this.value = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getAggregateName() {
        return aggregateName;
    }

    public void setAggregateName(String aggregateName) {
        this.aggregateName = aggregateName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
