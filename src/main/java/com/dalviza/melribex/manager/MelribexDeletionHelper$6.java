package com.dalviza.melribex.manager;

import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.dalviza.melribex.R;
import com.dalviza.melribex.client.command.DeleteMelribexCommand;
import com.dalviza.melribex.db.MelribexDao;
import com.dalviza.melribex.dialog.LoadingDialog;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.util.MelribexEvents;

/**
 * Handles the end of the cloud delete request. Both handleError and onFinish dismiss the loading
 * dialog.
 */
class MelribexDeletionHelper$6 extends DeleteMelribexCommand.Callbacks {

    final MelribexDeletionHelper helper;
    final LoadingDialog dialog;
    final boolean deleteLocally;

    MelribexDeletionHelper$6(MelribexDeletionHelper helper, LoadingDialog dialog, boolean deleteLocally) {
        this.helper = helper;
        this.dialog = dialog;
        this.deleteLocally = deleteLocally;
    }

    @Override
    public final void handleError(Throwable e) {
        // The state-loss dismiss avoids a crash when the reply arrives after the activity has
        // saved its state.
        dialog.dismissAllowingStateLoss();
        // Only HTTP failures show an alert. Any other error just closes the dialog without a
        // message.
        if(HttpException.class.isInstance(e)) {
            (new AlertDialog.Builder(helper.activity)).setMessage(R.string.fg_string_an_unexpected_error).setPositiveButton(R.string.fg_string_ok, null).show();
        }
    }

    @Override
    public void onFinish(boolean success) {
        dialog.dismissAllowingStateLoss();
        if(!success) {
            return;
        }
        // With deleteLocally the local row goes entirely. Otherwise a local melribex survives
        // without its cloud id and web link.
        if(deleteLocally) {
            helper.deleteLocal();
        } else if(helper.melribex.isLocalMelribex()) {
            // Keep the local copy but detach it from the deleted cloud copy
            LocalMelribex localMelribex = helper.melribex.getAsLocalMelribex();
            localMelribex.cloudId = null;
            localMelribex.webUri = null;
            MelribexDao dao = new MelribexDao();
            dao.update(localMelribex);
        }
        // A null or empty cloud id posts no cloud-deleted event.
        if(!TextUtils.isEmpty(helper.melribex.getCloudId())) {
            MelribexEvents.postCloudDeleted(helper.melribex);
        }
    }


}
