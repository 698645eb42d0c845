/*
 * Routes a dialog button click to the listener stored in a map for that button id. Ids with no
 * entry are ignored, or raise IllegalArgumentException when throwOnUnknownId is true.
 */
package com.dalviza.melribex.dialog;

import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Map;

// Forwards a dialog click to the listener mapped to the clicked button id
public class CompositeDialogOnClickListener implements DialogInterface.OnClickListener {
    /**
     * Keyed by the id that DialogInterface passes to onClick, such as
     * DialogInterface.BUTTON_POSITIVE.
     */
    private Map<Integer, DialogInterface.OnClickListener> listeners;
    private boolean throwOnUnknownId = false;

    public CompositeDialogOnClickListener() {
        listeners = new HashMap<>();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        // The int id is boxed for the lookup, and a missing key yields null.
        final DialogInterface.OnClickListener listener = listeners.get(id);

        if (listener != null) {
            listener.onClick(dialogInterface, id);

        } else if (throwOnUnknownId) {
            throw new IllegalArgumentException("Unknown id: " + id);

        }
    }
}
