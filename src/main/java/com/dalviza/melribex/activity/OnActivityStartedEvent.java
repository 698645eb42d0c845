/*
 * Event carrying only the Activity that was started; it adds no fields.
 */
package com.dalviza.melribex.activity;

import android.app.Activity;

public class OnActivityStartedEvent extends AbstractActivityEvent{	
			
	public OnActivityStartedEvent(Activity activity) {
		super( activity);
	}
}
