package com.dalviza.melribex.home;

/**
 * Starts enabled with all counters at zero. The fields are public and have no bounds.
 */
public class OrphanState {

    public boolean enabled;
    public int pendingCount;
    public int errorCount;
    public int retryCount;
    /** Where the pending upload sits in the profile's public list. */
    public int publicPosition;
    /** Where the pending upload sits in the profile's hidden list. */
    public int hiddenPosition;

    public OrphanState() {
        this.enabled = true;
        this.pendingCount = 0;
        this.errorCount = 0;
        this.retryCount = 0;
    }
}
