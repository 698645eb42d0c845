/*
 * Event that pairs an Activity with the saved-state Bundle given at its creation, stored as
 * passed.
 */
package com.dalviza.melribex.activity;

import android.app.Activity;
import android.os.Bundle;

public class OnActivityCreatedEvent extends AbstractActivityEvent{	
	public Bundle savedInstanceState;
	
	public OnActivityCreatedEvent(Activity activity, Bundle sis) {
		super( activity);
		
		savedInstanceState = sis;
	}
}
