package com.dalviza.melribex;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.concurrent.Executor;

/**
 * Robolectric answers every bindService with success and then connects a null binder, even when
 * no installed service matches the intent. Android answers false there (e.g. the Google ad-id
 * service on a device without Play services, which the Facebook SDK asks for at start); this
 * does the same, so a caller takes its no-service path instead of waiting forever on the binder.
 * Registered in robolectric.properties.
 */
@Implements(Instrumentation.class)
public class ShadowUnresolvedBindService extends ShadowInstrumentation {
    @Override
    protected boolean bindService(Intent intent, ServiceConnection serviceConnection, int flags) {
        return resolves(intent) && super.bindService(intent, serviceConnection, flags);
    }

    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection serviceConnection) {
        return resolves(intent) && super.bindService(intent, flags, executor, serviceConnection);
    }

    private static boolean resolves(Intent intent) {
        return RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0) != null;
    }
}
