/*
 * Stand-in for StringUtil of the AWS Mobile Analytics SDK (com.amazonaws:aws-android-sdk-mobileanalytics,
 * not served here): the one string check the app calls.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util;

public class StringUtil {

    /**
     * True for null, the empty string and a string of white space only.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
