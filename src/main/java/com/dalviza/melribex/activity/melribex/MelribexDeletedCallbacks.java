/*
 * Passes a DeleteMelribexCommand's deletion report on to the adapter's deletedListener.
 */
package com.dalviza.melribex.activity.melribex;

import com.dalviza.melribex.client.command.DeleteMelribexCommand;

class MelribexDeletedCallbacks extends DeleteMelribexCommand.Callbacks {
final HiddenMelribexDetailViewClickAdapter adapter;
MelribexDeletedCallbacks(HiddenMelribexDetailViewClickAdapter adapter) {
    this.adapter = adapter;
}

@Override
public void onFlipgramDeleted(String melribexId) {
    // Read when the report arrives, so a listener set after the request was sent still hears it;
    // null drops the report.
    if (this.adapter.deletedListener != null) {
        this.adapter.deletedListener.onDeleted(melribexId);
    }
}
}
