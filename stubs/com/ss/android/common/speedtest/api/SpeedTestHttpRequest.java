/*
 * Stand-in for com.ss.android.common.speedtest.api.SpeedTestHttpRequest of the vendor speed-test
 * module (no source or artifact here): one request of the test plan, as the server sends it.
 */
package com.ss.android.common.speedtest.api;

import java.util.Map;

public class SpeedTestHttpRequest {
    public String url;
    /** "get" or "post". */
    public String method;
    public Map<String, String> header;
    public String body;
}
