/*
 * Event carrying only the Activity that was stopped; it adds no fields.
 */
package com.dalviza.melribex.activity;

import android.app.Activity;

public class OnActivityStoppedEvent extends AbstractActivityEvent{	
	public OnActivityStoppedEvent(Activity activity) {
		super( activity);
	}
}
