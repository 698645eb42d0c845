/*
 * Lists the two Android device kinds the client tells apart: phone and tablet.
 */
package com.dalviza.melribex.client;

public enum DeviceType {
    ANDROID_PHONE, ANDROID_TABLET
}
