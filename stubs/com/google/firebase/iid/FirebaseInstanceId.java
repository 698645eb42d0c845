/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID, push
 * registration), which is not served here. It registers with no server: the token is made on this
 * machine and kept in the app's preferences for the install, until deleteInstanceId drops it. As
 * Firebase does when a token is first made, the app's instance-id service (the one declared for
 * com.google.firebase.INSTANCE_ID_EVENT) is started to refresh it.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String PREFS = "com.google.android.gms.appid";
    private static final String TOKEN = "token";

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Firebase finds the app through its start-up provider; the stand-in asks for the running one. */
    private static Context context() {
        return ActivityThread.currentApplication();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized String getToken() {
        String token = prefs().getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs().edit().putString(TOKEN, token).apply();
            Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context().getPackageName());
            ResolveInfo service = context().getPackageManager().resolveService(refresh, 0);
            if (service != null) {
                context().startService(refresh.setClassName(context(), service.serviceInfo.name));
            }
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        prefs().edit().remove(TOKEN).apply();
    }
}
