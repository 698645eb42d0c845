/*
 * Event that pairs an Activity with the Bundle meant for saving state; the reference is kept, so
 * writes through it reach the caller's Bundle.
 */
package com.dalviza.melribex.activity;

import android.app.Activity;
import android.os.Bundle;

public class OnActivitySaveInstanceStateEvent extends AbstractActivityEvent{	
	public Bundle outState;
	
	public OnActivitySaveInstanceStateEvent(Activity activity, Bundle outState) {
		super( activity);
		
		this.outState = outState;
	}
}
