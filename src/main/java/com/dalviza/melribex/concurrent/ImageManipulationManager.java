/*
 * Routes image processing through LocalBroadcastManager. processFile() broadcasts ACTION_PROCESS
 * with the photo Uri and an optional crop rect. The singleton's receiver turns each broadcast into
 * a ProcessFileTask on the application executor. Listeners register separately for the
 * ACTION_PROCESS_COMPLETE broadcast that the task sends. Requests are handled only while an
 * instance created by getInstance() is registered. destroy() unregisters it and clears the
 * singleton, so the next getInstance() registers a fresh receiver.
 */
package com.dalviza.melribex.concurrent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.dalviza.melribex.MelribexApplication;

import java.util.concurrent.ExecutorService;

public class ImageManipulationManager {
    public static final String EXTRA_CROP = "crop";

    public static final String ACTION_PROCESS = "com.dalviza.melribex.content.PROCESS";

    private static ImageManipulationManager INSTANCE = null;

    public static synchronized ImageManipulationManager getInstance(Context c) {
        if (INSTANCE == null) {
            INSTANCE = new ImageManipulationManager(c);
        }
        return INSTANCE;
    }

    public static void unRegisterProcessCompleteReceiver(Context c, BroadcastReceiver r) {
        LocalBroadcastManager.getInstance(c).unregisterReceiver(r);
    }

    /**
     * Matches only intents carrying CATEGORY_DEFAULT and a file or content Uri. ProcessFileTask
     * broadcasts its photo Uri that way, so completions for other schemes never reach these
     * receivers.
     */
    public static void registerProcessCompleteReceiver(Context c, BroadcastReceiver r) {
        IntentFilter f = new IntentFilter();
            f.addAction(ProcessFileTask.ACTION_PROCESS_COMPLETE);
            f.addCategory(Intent.CATEGORY_DEFAULT);
            f.addDataScheme("file");
            f.addDataScheme("content");
            LocalBroadcastManager.getInstance(c).registerReceiver(r, f);
    }

    /**
     * No crop extra is attached here. The receiver then passes null, and ProcessFileTask falls
     * back to the photo's default crop.
     */
    public static void processFile(Context c, Uri image) {
        LocalBroadcastManager.getInstance(c)
                .sendBroadcast(new Intent(ACTION_PROCESS, image)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                );
    }

    public static void processFile(Context c, Uri image, Rect cropRect) {
        LocalBroadcastManager.getInstance(c)
                .sendBroadcast(new Intent(ACTION_PROCESS, image)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .putExtra(EXTRA_CROP, cropRect)
                );
    }

    private ExecutorService executorService;

    private BroadcastReceiver processFileReceiver;

    private ImageManipulationManager(Context c) {
        executorService = MelribexApplication.getApplication(c).getExecutorService();

        processFileReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // The Future returned by submit is discarded, so an exception thrown from call()
                // is not observed here.
                executorService.submit(new ProcessFileTask(context, intent.getData(), (Rect) intent.getParcelableExtra(EXTRA_CROP)));
            }
        };

        // Intents whose Uri has a scheme other than file or content do not match this filter and
        // are not processed.
        IntentFilter f = new IntentFilter();
        f.addAction(ACTION_PROCESS);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("file");
        f.addDataScheme("content");

        LocalBroadcastManager.getInstance(c).registerReceiver(processFileReceiver, f);
    }

    public synchronized void destroy(Context c) {
        LocalBroadcastManager.getInstance(c).unregisterReceiver(processFileReceiver);

        INSTANCE = null;
    }
}
