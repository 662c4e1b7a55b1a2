package com.zoho.creator.ui.form;

import com.zoho.creator.framework.model.components.form.ZCButton;
import com.zoho.creator.framework.model.components.form.ZCChoice;
import com.zoho.creator.framework.model.components.form.ZCForm;

import java.util.List;

/** What a form's field and button layouts ask of the screen that holds them. */
public interface ZCFormMethodsInterface {
    ZCForm getLoadedForm();

    /** The choices picked in a sheet before they are stored on the field. */
    List<ZCChoice> getTempChoices();

    void setTempChoices(List<ZCChoice> choices);

    /** Hides the soft keyboard. */
    void keyboard();

    void setButtonClickDone(boolean isButtonClickDone);

    void setZCButton(ZCButton zcButton);

    /** Moves focus off the fields, so a field that loses it stores its value first. */
    void requestFocusToDummyView();

    /** How many field calls (on user input, uploads) are still running. */
    int delugeExectionThreadPoolSize();

    void showSubmitProgressBar(boolean show);

    /** Runs a form button: submit, reset or a custom button. */
    void doButtonClick(ZCButton zcButton, boolean isFromButtonLayout);
}
