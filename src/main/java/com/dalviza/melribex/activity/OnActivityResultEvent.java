/*
 * Event that bundles an Activity with the request code, result code and returned Intent of a
 * finished request, kept unchanged in public fields that readers use directly.
 */
package com.dalviza.melribex.activity;

import android.app.Activity;
import android.content.Intent;

public class OnActivityResultEvent extends AbstractActivityEvent{	
	public int requestCode;
	public int resultCode;
	
	public Intent data;	
	
	public OnActivityResultEvent(Activity activity, int requestCode, int resultCode, Intent data) {
		super( activity);
		
		this.requestCode = requestCode;
		this.resultCode = resultCode;		
		this.data = data;
	}		
}
