/*
 * Deletes a melribex locally, in the cloud, or in both places. deleteLocal removes the database
 * row by its local id. deleteFromCloud shows a loading dialog and sends a delete command whose
 * callbacks close the dialog and then, on success, delete or detach the local copy. The numbered
 * listener classes call these two methods from dialog buttons.
 */
package com.dalviza.melribex.manager;

import android.support.v4.app.FragmentActivity;

import com.dalviza.melribex.R;
import com.dalviza.melribex.client.command.DeleteMelribexCommand;
import com.dalviza.melribex.db.MelribexDao;
import com.dalviza.melribex.dialog.LoadingDialog;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.util.Tracking;

public class MelribexDeletionHelper {

    public interface MelribexDeletedCallback {

    }

    /**
     * The constructor does not set this, so it must be assigned before deleteFromCloud, which
     * needs it for the dialog and its strings.
     */
    public FragmentActivity activity;
    public final Melribex melribex;

    void deleteLocal() {
        Tracking.trackMpEventPairs("DeleteMelribex");
        MelribexDao dao = new MelribexDao();
        dao.delete(melribex.getLocalId());
    }

    // Deletes the cloud copy; when deleteLocally is set the local copy is removed afterwards too
    void deleteFromCloud(final boolean deleteLocally) {
        Tracking.trackMpEventPairs("DeleteMelribex");

        final LoadingDialog dialog = LoadingDialog.show(activity)
                .setMessage2(activity.getString(R.string.fg_string_please_wait));

        final HttpClient httpClient = HttpClient.getInstance();
        DeleteMelribexCommand command = new DeleteMelribexCommand(melribex.getCloudId());
        command.callbacks = new MelribexDeletionHelper$6(this, dialog, deleteLocally);
        // Returns at once. The outcome comes through the callbacks, which also close the dialog.
        httpClient.execute((HttpCommand) command);
    }

    public MelribexDeletionHelper(Melribex melribex) {
        this.melribex = melribex;
    }
}
