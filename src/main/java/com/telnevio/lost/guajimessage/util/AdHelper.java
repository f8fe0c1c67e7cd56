/*
 * Holds the app id and the two ad position ids as constants.
 */
package com.telnevio.lost.guajimessage.util;

public class AdHelper {
    public static final String APPID = "YOUR_APP_ID";
    public static final String KAIPINGPOSID = "YOUR_SPLASH_POS_ID";
    public static final String POSID= "YOUR_POS_ID";
}
