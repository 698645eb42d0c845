/*
 * Stand-in for com.ss.android.common.speedtest.api.SpeedTestResponse of the vendor speed-test
 * module (no source or artifact here): the server's answer to the plan request.
 */
package com.ss.android.common.speedtest.api;

public class SpeedTestResponse {
    public String message;
    public SpeedTestData data;
}
