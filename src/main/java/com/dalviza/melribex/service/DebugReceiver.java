/*
 * Turns detailed HTTP debug output on or off from a broadcast, storing the flag in Prefs and then
 * calling RetrofitApiBuilder.resetRetrofit.
 */
package com.dalviza.melribex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalviza.melribex.api.RetrofitApiBuilder;
import com.dalviza.melribex.util.Prefs;

public class DebugReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        // Any other action is ignored; a null action would throw here.
        if (intent.getAction().equals("melribex.intent.debug.http.body.detail.enabled")) {
            Prefs.setHttpDebugEnabled(true);
            RetrofitApiBuilder.resetRetrofit();
        } else if (intent.getAction().equals("melribex.intent.debug.http.body.detail.disabled")) {
            Prefs.setHttpDebugEnabled(false);
            RetrofitApiBuilder.resetRetrofit();
        }
    }
}
