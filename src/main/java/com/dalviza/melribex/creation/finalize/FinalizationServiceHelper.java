/*
 * Sends finalization error reports as local broadcasts through LocalBroadcastManager, using the
 * application context. broadcastError and broadcastMessage both pass through one builder that puts
 * the job id, the caller's Parcelable, the step number, an error class name and a message on an
 * errorAction intent.
 */
package com.dalviza.melribex.creation.finalize;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;

public class FinalizationServiceHelper implements FinalizationServiceConstants {

    /**
     * Being static synchronized, this method and the others lock on the class object, so
     * concurrent callers send one at a time.
     */
    public synchronized static void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(MelribexApplication.getAppContext()).sendBroadcast(intent);
    }

    private static synchronized void broadcastWithDetails(String melribexId, Parcelable data, int step, String errorClass, String errorMessage) {
        broadcast(new Intent(errorAction)
                .putExtra(melribexIdExtra, melribexId)
                .putExtra(errorMessageExtra, errorMessage)
                .putExtra(errorClassExtra, errorClass)
                .putExtra(infoExtra, data)
                .putExtra(stepExtra, step));
    }

    /**
     * A null error gives null for both class name and message, while an exception with no message
     * keeps its class name, such as java.io.IOException, and sends a null message.
     */
    public synchronized static void broadcastError(String melribexId, Parcelable data, int step, Throwable error) {
        broadcastWithDetails(
                melribexId,
                data,
                step,
                Optional.ofNullable(error)
                        .map(Throwable::getClass)
                        .map(Class::getName)
                        .orElse(null),
                Optional.ofNullable(error)
                        .map(Throwable::getMessage)
                        .orElse(null));
    }

    /**
     * Leaves the class name extra null and sends the given text as the error message.
     */
    public synchronized static void broadcastMessage(String melribexId, Parcelable data, int step, String message) {
        broadcastWithDetails(
                melribexId,
                data,
                step,
                null,
                message
        );
    }

}
