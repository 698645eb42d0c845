package com.dalviza.melribex.credential_smart_lock;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The connection callbacks of the Google client used for Smart Lock. Each event is logged;
 * screens that act on the connection override {@link #onConnected(Bundle)}.
 */
public class SmartLockAbstractListener implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    final static String logTag = SmartLockAbstractListener.class.getName();

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(logTag, "Smart Lock client connected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(logTag, "Smart Lock client connection suspended: " + cause);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(logTag, "Smart Lock client connection failed: " + connectionResult);
    }
}
