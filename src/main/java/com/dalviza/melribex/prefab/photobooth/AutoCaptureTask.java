package com.dalviza.melribex.prefab.photobooth;

import android.os.AsyncTask;
import android.os.SystemClock;

/**
 * Waits the given number of seconds between two photos of an automatic sequence, filling the
 * progress timer, then takes the next photo. A detached task shows and takes nothing.
 */
final class AutoCaptureTask extends AsyncTask<Integer, Integer, Boolean> {

    private static final int STEPS_PER_SECOND = 10;

    private volatile PhotoBoothPrefabActivity activity;

    AutoCaptureTask(PhotoBoothPrefabActivity activity) {
        this.activity = activity;
    }

    static void detach(AutoCaptureTask task) {
        task.activity = null;
    }

    @Override
    protected Boolean doInBackground(Integer... seconds) {
        final int steps = Math.max(1, seconds[0] * STEPS_PER_SECOND);
        for (int step = 0; step <= steps; step++) {
            if (isCancelled()) {
                return false;
            }
            publishProgress(step * 100 / steps);
            SystemClock.sleep(1000L / STEPS_PER_SECOND);
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... percent) {
        final PhotoBoothPrefabActivity a = activity;
        if (a != null) {
            a.progressTimer.setProgress(percent[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        final PhotoBoothPrefabActivity a = activity;
        if (a != null && done && !isCancelled()) {
            a.takePhoto();
        }
    }
}
