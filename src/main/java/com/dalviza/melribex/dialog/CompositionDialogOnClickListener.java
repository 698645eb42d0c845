/*
 * Sends each dialog button click to the listener registered for that button id, so one listener
 * object can be shared by several buttons. addListener returns this so registrations can be
 * chained.
 */
package com.dalviza.melribex.dialog;

import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Map;

public class CompositionDialogOnClickListener implements DialogInterface.OnClickListener {

    private boolean throwOnUnknownId = false;

    private Map<Integer, DialogInterface.OnClickListener> listeners = new HashMap<Integer, DialogInterface.OnClickListener>();

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // A listener registered as null is found as null here, so it is handled the same way as an
        // id that was never registered.
        DialogInterface.OnClickListener listener = listeners.get(id);
        if (listener != null) {
            listener.onClick(dialog, id);
        } else {
            // An unknown id is ignored unless throwOnUnknownId is true. Because the field starts
            // false, a click on an unregistered button does nothing by default.
            if (throwOnUnknownId) throw new IllegalArgumentException("Unknown id: " + id);
        }
    }

    public final CompositionDialogOnClickListener addListener(int id, DialogInterface.OnClickListener listener) {
        // Each id can be registered only once. A second addListener call for the same id throws
        // instead of replacing the first listener.
        if (listeners.containsKey(id)) throw new IllegalArgumentException("Id already exists");
        listeners.put(id, listener);
        return this;
    }
}
