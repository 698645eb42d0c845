/*
 * Checks that Google Play services are usable and, if so, registers for GCM push messages on a
 * background task. register acts only when Prefs holds no token or the stored app version differs
 * from the current version code. It then gets a token from GCM using the sender id in the
 * resources, reports it as a metrics event and sends it to the server with
 * RegisterPushTokenCommand. Prefs is updated only in that command's callback, so until the
 * callback fires, each later register call repeats the whole registration.
 */
package com.dalviza.melribex.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.client.command.RegisterPushTokenCommand;
import com.dalviza.melribex.http.AbstractHttpCommand;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.metrics.events.user.UserPushRegistrationEvent;
import com.dalviza.melribex.util.Android;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Strings;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GcmHelper extends NotificationHelper {
    @Override
    public final void checkPlayServices(final Activity activity) {
        boolean available = true;
        // Any result other than 0 (success) marks services unavailable and skips registration. The
        // error dialog is shown over the given activity only for errors the user can resolve.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000).show();
            }
            available = false;
        }

        if (available) {
            this.register();
        }
    }

    @Override
    public final void register() {
        String pushToken = Prefs.getGcmRegId();
        int registeredVersion = Prefs.getGcmAppVersion();
        // Register again when there is no token yet or the app version changed since the last registration
        if (Strings.isEmpty(pushToken) || registeredVersion != Android.getVersionCode()) {
            // The background task captures the application context, not the activity passed to
            // checkPlayServices.
            final Context context = MelribexApplication.getAppContext();
            (new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    // The work runs off the main thread because gcm.register below blocks on the
                    // network.
                    return this.registerWithGcm();
                }

                private Void registerWithGcm() {
                    try {
                        Resources resources = context.getResources();
                        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                        String senderId = resources.getString(R.string.fg_gcm_send_id);
                        String token;
                        // This blocking call throws IOException on failure, which skips the event,
                        // the upload and the Prefs update.
                        token = gcm.register(senderId);
                        UserPushRegistrationEvent event = new UserPushRegistrationEvent();
                        event.token = token;
                        // The metrics event is sent before the server has confirmed the token.
                        event.send();
                        HttpClient client = HttpClient.getInstance();
                        AbstractHttpCommand command = new RegisterPushTokenCommand(token);
                        command.callbacks = new RegisterPushTokenCommand.Callbacks() {
                            @Override
                            public void onPushTokenRegistered(String registeredToken) {
                                // Both values are needed: register skips only when a token is
                                // stored and the stored version matches the current version code.
                                Prefs.setGcmAppVersion(Android.getVersionCode());
                                Prefs.setGcmRegId(registeredToken);
                            }
                        };
                        // executeAsync means this background method returns before the server
                        // replies.
                        client.executeAsync((HttpCommand) command);
                    } catch (IOException e) {
                        // Prefs is left unchanged here, so the next register call starts the
                        // registration again.
                        Log.e("melribex/GcmHelper", "GCM Register fail. Will try again later", e);
                    }

                    return null;
                }
            }).execute(new Void[0]);
        }

    }
}
