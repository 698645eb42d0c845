/*
 * Detects a repeated tap. recordTap with event 0 starts a timer. Event 1 counts as repeated within
 * 3000 ms of that start and otherwise restarts the timer. Every call clears handled, and reset
 * restores the initial values.
 */
package com.dalviza.melribex.util;

public class DetailPushTimeMonitor {

	public String pushId;
	public long startTime = -1;
	public boolean active;
	public boolean repeated;
	public boolean handled = false;


	public DetailPushTimeMonitor() {
		super();

	}

	public final void recordTap ( int event ) {
        if ( event == 0 ) {
            startTime = System.currentTimeMillis();
        } else if ( event == 1 ) {
            // The start is not moved on a repeat, so the window counts from the first tap: start
            // at t, event 1 at t+2500 is repeated, at t+3500 restarts.
            if ( startTime != -1 && ( System.currentTimeMillis() - startTime <= 3000 ) ) {
                repeated = true;

            } else {
                startTime = System.currentTimeMillis();
                repeated = false;

            }

        }
        handled = false;
    }

    public final void reset() {
        startTime = -1;
        active = false;
        repeated = false;
        handled = false;
    }


}
