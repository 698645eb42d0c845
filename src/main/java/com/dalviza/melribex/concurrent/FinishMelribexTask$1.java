/*
 * Passes melribex and a rendered file to WorkingMelribexManager.finishRender on a worker thread
 * and returns its result; an IOException is logged and gives null.
 */
package com.dalviza.melribex.concurrent;

import android.os.AsyncTask;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.manager.WorkingMelribexManager;
import com.dalviza.melribex.model.LocalMelribex;

import java.io.File;
import java.io.IOException;

class FinishMelribexTask$1 extends AsyncTask {

    WorkingMelribexManager manager;
    LocalMelribex melribex;
    File file;

    @Override
    protected Object doInBackground(Object[] x0) {
        return this.finishMelribex();
    }

    @Override
    protected void onPostExecute(Object x0) {
    }

    @Override
    protected void onPreExecute() {

    }

    private LocalMelribex finishMelribex() {
        LocalMelribex melribex = null;
        try {
            melribex = manager.finishRender(this.melribex, file);
        } catch (IOException e) {
            MelribexApplication.logException(e);
        } finally {
            // The file is deleted in every case, success or failure, so nothing may need it
            // afterwards.
            file.delete();
        }
        return melribex;
    }
}
