/*
 * Base holder for a lifecycle event, carrying the Activity it concerns.
 */
package com.dalviza.melribex.activity;

import android.app.Activity;

public abstract class AbstractActivityEvent {
	public Activity activity;
	
	public AbstractActivityEvent(Activity activity) {
		this.activity = activity;
	}
}
