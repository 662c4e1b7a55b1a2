/*
 * Names the five kinds a ZCButton's buttonType can take.
 */
package com.zoho.creator.framework.model.components.form;

public enum ZCButtonType {
    SUBMIT, RESET, UPDATE, CANCEL, BUTTON;

}
