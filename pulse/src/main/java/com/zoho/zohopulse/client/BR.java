package com.zoho.zohopulse.client;

/**
 * The ids of the app's bindable variables and properties (what the data-binding compiler would
 * write), in the numbers the code uses.
 */
public class BR {
    public static final int _all = 0;
    public static final int adapter = 1;
    public static final int badgesModel = 2;
    public static final int canShowAllHands = 3;
    public static final int infoAbtPartitionModel = 9;
    public static final int isAdmin = 10;
    public static final int isEmpty = 4;
    public static final int isLoading = 5;
    public static final int item = 6;
    public static final int progress = 7;
    public static final int type = 8;
    public static final int isPin = 91;
    public static final int reportedUserModel = 105;
    public static final int viewModel = 187;
    public static final int viewmodel = 188;
}
