/*
 * Event carrying only the Activity that was paused; it adds no fields.
 */
package com.dalviza.melribex.activity;

import android.app.Activity;

public class OnActivityPausedEvent extends AbstractActivityEvent{
	
	public OnActivityPausedEvent(Activity activity) {
		super(activity);
	}
}
