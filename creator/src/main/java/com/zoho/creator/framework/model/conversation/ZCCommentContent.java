/*
 * Carries a comment's raw text, the mentions found in it and a display form that is set
 * separately. Only the text is given at construction.
 */
package com.zoho.creator.framework.model.conversation;

import java.util.List;

/** A comment's text with its mentions; displayValue caches the text as shown. */
public class ZCCommentContent {
    private String value;
    private List<ZCCommentMention> mentions;
    /**
     * Typed as CharSequence rather than String, so it can hold any text form. It stays null until
     * its setter runs, and so does mentions.
     */
    private CharSequence displayValue;

    public ZCCommentContent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<ZCCommentMention> getMentions() {
        return mentions;
    }

    public void setMentions(List<ZCCommentMention> mentions) {
        this.mentions = mentions;
    }

    public CharSequence getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(CharSequence displayValue) {
        this.displayValue = displayValue;
    }

}
