/*
 * Event that pairs an Activity with the Bundle it restores state from; the constructor keeps that
 * Bundle reference without copying it.
 */
package com.dalviza.melribex.activity;

import android.app.Activity;
import android.os.Bundle;

public class OnActivityRestoreInstanceStateEvent extends AbstractActivityEvent{	
	public Bundle savedInstanceState;
	
	public OnActivityRestoreInstanceStateEvent(Activity activity, Bundle sis) {
		super( activity);
		
		savedInstanceState = sis;
	}
}
