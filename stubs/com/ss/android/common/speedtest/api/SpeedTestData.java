/*
 * Stand-in for com.ss.android.common.speedtest.api.SpeedTestData of the vendor speed-test module
 * (no source or artifact here): the test plan, as the server sends it.
 */
package com.ss.android.common.speedtest.api;

import java.util.List;

public class SpeedTestData {
    /** How many rounds to run. */
    public int count;
    /** Seconds between rounds. */
    public int interval;
    /** The requests of each round. */
    public List<SpeedTestHttpRequest> differentMethod;
}
