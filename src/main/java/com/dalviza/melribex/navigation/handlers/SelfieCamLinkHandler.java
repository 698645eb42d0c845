/*
 * Handles the selfie-camera link by starting a new photo-booth creation. When a melribex is still
 * unfinished, it first asks through UnfinishedMelribexDialog whether to resume it or start a new
 * one. Both outcomes are packaged as listeners, so the same code runs whether the choice is
 * automatic or made in the dialog.
 */
package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalviza.melribex.db.MelribexDao;
import com.dalviza.melribex.dialog.UnfinishedMelribexDialog;
import com.dalviza.melribex.manager.WorkingMelribexManager;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.navigation.AbstractLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;
import com.dalviza.melribex.navigation.LinkHandler;
import com.dalviza.melribex.prefab.photobooth.PhotoBoothPrefabActivity;
import com.dalviza.melribex.tracking.events.MelribexStartedTrackingEvent;

public class SelfieCamLinkHandler extends AbstractLinkHandler implements LinkHandler {

    @Override
    public LinkHandleResult handleLink(final Context context, final Uri uri) {
        final MelribexDao melribexDao = new MelribexDao();
        final WorkingMelribexManager workingMelribexManager = WorkingMelribexManager.getInstance();
        final LocalMelribex unfinishedMelribex = LocalMelribex.getUnfinishedMelribex();
        // Built once with its source and prefab tags, so both branches below share the same event
        // object.
        MelribexStartedTrackingEvent trackingEvent = MelribexStartedTrackingEvent.create("Selfie").prefab("PHOTO_BOOTH");

        // Resume reopens the editor on the unfinished melribex captured here. It is only attached
        // to the dialog, which is shown only when that value is non-null.
        final UnfinishedMelribexDialog.OnResumeListener resumeListener = () -> WorkingMelribexManager.openEditor(context, unfinishedMelribex, false);
        final UnfinishedMelribexDialog.OnNewListener onNewListener = () -> context.startActivity(new Intent(context, PhotoBoothPrefabActivity.class));

        // With no unfinished melribex, submitted ones are deleted, the start event is sent here
        // and the photo booth opens at once. Otherwise the event is handed to the dialog instead
        // of being sent.
        if (unfinishedMelribex == null) {
            melribexDao.deleteSubmitted();
            trackingEvent.track();
            onNewListener.onNew();
        } else {
            final UnfinishedMelribexDialog dialog = new UnfinishedMelribexDialog(context, trackingEvent);
            dialog.resumeListener = resumeListener;
            dialog.newListener = onNewListener;
            dialog.show();
        }

        // HANDLED is returned in both branches, even though with a dialog the real outcome is only
        // decided after the user chooses.
        return LinkHandleResult.HANDLED;
    }
}
