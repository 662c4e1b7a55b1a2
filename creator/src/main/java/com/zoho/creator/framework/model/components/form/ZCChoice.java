package com.zoho.creator.framework.model.components.form;

/** One choice of a choice or lookup field: the key sent to the server and the value shown. */
public class ZCChoice {

    private final String key;
    private final String value;
    /** Whether a form's inline choice list shows this choice as picked. */
    private boolean isChoiceSelected;

    public boolean isChoiceSelected() {
        return isChoiceSelected;
    }

    public void setChoiceSelected(boolean isChoiceSelected) {
        this.isChoiceSelected = isChoiceSelected;
    }

    public ZCChoice(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getDisplayValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ZCChoice && key != null && key.equals(((ZCChoice) other).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }

}
