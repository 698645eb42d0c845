/*
 * Event carrying only the Activity that was resumed; it adds no fields.
 */
package com.dalviza.melribex.activity;

import android.app.Activity;

public class OnActivityResumedEvent extends AbstractActivityEvent{	
	public OnActivityResumedEvent(Activity activity) {
		super(activity);
	}
}
