/*
 * Ties a ZCUser to a position in a comment's text through an offset and a length.
 */
package com.zoho.creator.framework.model.conversation;

/** A mention of a user in a comment's text, by offset and length. */
public class ZCCommentMention {
    private ZCUser user;
    /**
     * The offset and the length are stored without bounds checks, so negative or too-large values
     * are kept as given.
     */
    private int offset;
    private int length;

    public ZCCommentMention(ZCUser user, int offset, int length) {
        this.user = user;
        this.offset = offset;
        this.length = length;
    }

    public ZCUser getUser() {
        return user;
    }

    public void setUser(ZCUser user) {
        this.user = user;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

}
