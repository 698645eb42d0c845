package com.dalviza.melribex.activity.melribex;

import android.content.Intent;
import android.os.AsyncTask;

import com.dalviza.melribex.R;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dialog.LoadingDialog;
import com.dalviza.melribex.manager.WorkingMelribexManager;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.util.ActivityConstants;

import java.io.IOException;

/**
 * Makes an editable local copy of a melribex off the main thread, then opens the moment editor.
 * Only the first array element is used.
 */
class EditMelribexTask extends AsyncTask {
final HiddenMelribexDetailViewClickAdapter adapter;
EditMelribexTask(HiddenMelribexDetailViewClickAdapter adapter) {
    this.adapter = adapter;
}

@Override
protected Object doInBackground(Object[] objArr) {
    return toLocalMelribex((Melribex[]) objArr);
}

@Override
protected void onPostExecute(Object obj) {
    // The loading dialog is dismissed in both cases. A null result means the copy failed.
    LocalMelribex localMelribex = (LocalMelribex) obj;
    LoadingDialog.dismiss(this.adapter.activity);
    if (localMelribex == null) {
        Dialogs.createMessageDialogByResId(this.adapter.activity, R.string.fg_string_an_unexpected_error);
    } else {
        // The editor is opened on the copy for a result with request code 1234, which the activity
        // must match when handling results.
        WorkingMelribexManager.openEditor(this.adapter.activity, localMelribex, false);
    }
}

/**
 * Needs at least one element, or indexing throws. An IOException becomes null, which onPostExecute
 * reports as an unexpected error.
 */
private static LocalMelribex toLocalMelribex(Melribex... flipagrams) {
    try {
        return WorkingMelribexManager.getInstance().editMelribex(flipagrams[0]);
    } catch (IOException e) {
        return null;
    }
}
}
