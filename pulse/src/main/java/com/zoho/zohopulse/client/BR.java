/*
 * Maps each bindable name to a distinct integer id that binding code uses to say which variable or
 * property changed. Every value here is different, and the ids are not in numeric order in the
 * file.
 */
package com.zoho.zohopulse.client;

/**
 * The ids of the app's bindable variables and properties (what the data-binding compiler would
 * write), in the numbers the code uses.
 */
public class BR {
    /**
     * 0 is the data-binding id meaning that all properties changed at once.
     */
    public static final int _all = 0;
    public static final int adapter = 1;
    public static final int badgesModel = 2;
    public static final int canShowAllHands = 3;
    public static final int infoAbtPartitionModel = 9;
    public static final int isAdmin = 10;
    /**
     * isEmpty is 4 even though it sits among 9 to 12, so order in the file does not follow the
     * numbers.
     */
    public static final int isEmpty = 4;
    public static final int isThread = 11;
    public static final int isRecent = 12;
    public static final int isLoading = 5;
    public static final int item = 6;
    public static final int progress = 7;
    public static final int type = 8;
    public static final int bestComment = 13;
    public static final int bestCommentLikeType = 14;
    public static final int formatedTime = 15;
    public static final int likeCount = 16;
    public static final int likeReactionsList = 17;
    public static final int bestCommentLikeCount = 18;
    public static final int bestCommentLikeReactionsList = 19;
    public static final int isBookmarked = 20;
    public static final int isCommentsEnabled = 21;
    public static final int isMustRead = 22;
    public static final int upvoteCount = 23;
    public static final int downvoteCount = 24;
    public static final int editableContent = 25;
    public static final int likeType = 26;
    public static final int canComment = 27;
    public static final int canAnswer = 28;
    public static final int isBroadcastCall = 29;
    public static final int privateCommentCount = 30;
    /**
     * No name here takes 31 to 90, 92 to 104 or 106 to 186.
     */
    public static final int isPin = 91;
    public static final int reportedUserModel = 105;
    /**
     * viewModel and viewmodel differ only in case and have separate ids, so a binding must use the
     * exact spelling.
     */
    public static final int viewModel = 187;
    public static final int viewmodel = 188;
}
