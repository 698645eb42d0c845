/*
 * Each second of the countdown is published from the background thread to the UI thread, where the
 * number is shown and faded out. When the countdown ends, the activity's remaining photo count is
 * set and the first automatic photo is scheduled.
 */
package com.dalviza.melribex.prefab.photobooth;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;

/**
 * The countdown (3, 2, 1) before an automatic sequence of photos. Its parameter is the number of
 * photos of the sequence, which then starts. A detached task shows and starts nothing.
 */
final class CountdownTask extends AsyncTask<Integer, Integer, Integer> {

    private static final int SECONDS = 3;

    /**
     * Each callback reads this once into a local, so a detach between the null check and the use
     * cannot lead to a null dereference.
     */
    private volatile PhotoBoothPrefabActivity activity;

    CountdownTask(PhotoBoothPrefabActivity activity) {
        this.activity = activity;
    }

    static void detach(CountdownTask task) {
        task.activity = null;
    }

    @Override
    protected Integer doInBackground(Integer... photoCount) {
        // A cancelled task stops counting early; its result is then dropped by the isCancelled
        // check in onPostExecute.
        for (int second = SECONDS; second > 0 && !isCancelled(); second--) {
            publishProgress(second);
            SystemClock.sleep(1000L);
        }
        return photoCount[0];
    }

    @Override
    protected void onProgressUpdate(Integer... second) {
        final PhotoBoothPrefabActivity a = activity;
        if (a == null) {
            return;
        }
        a.countDownText.setText(String.valueOf(second[0]));
        a.countDownText.setVisibility(View.VISIBLE);
        a.countDownText.startAnimation(a.fadeOutAnimation);
    }

    @Override
    protected void onPostExecute(Integer photoCount) {
        final PhotoBoothPrefabActivity a = activity;
        if (a == null || isCancelled()) {
            return;
        }
        a.remainingPhotos.set(photoCount);
        a.scheduleNextAutoPhoto();
    }
}
