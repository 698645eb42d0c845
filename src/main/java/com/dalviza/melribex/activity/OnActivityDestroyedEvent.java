/*
 * Event carrying only the Activity that was destroyed; it adds no fields.
 */
package com.dalviza.melribex.activity;

import android.app.Activity;

public class OnActivityDestroyedEvent extends AbstractActivityEvent{

	public OnActivityDestroyedEvent(Activity activity) {
		super(activity);
	}		
}
