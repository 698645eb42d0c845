/*
 * Runs a retained, UI-less fragment that turns MediaItems or URIs into local files and FrameInfo
 * objects on an AsyncTask, and reports start, progress and the final result to the host activity
 * through Callbacks. findOrCreate finds the fragment by tag or adds it. Only one task runs at a
 * time, and each prepare method returns early while the current task is running. When the activity
 * detaches mid-run, the task is pointed at defaultCallbacks, which store the result. onAttach then
 * re-points the task and delivers any stored result to the new activity. The static
 * prepareMediaFile resolves a single URI to a local file and is also used directly by
 * prepareInBackground.
 */
package com.dalviza.melribex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.media.MediaItem;
import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.FrameInfo;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.model.PhotoInfo;
import com.dalviza.melribex.model.VideoInfo;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.SQL;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class PrepareMediaItemsFragment extends BaseFragment {

    /**
     * Returns the fragment already registered under the tag, or adds a new one. If a prepare
     * method runs before the new fragment attaches, getActivity() is null, so the result goes to
     * defaultCallbacks and is delivered in onAttach.
     */
    public static PrepareMediaItemsFragment findOrCreate(FragmentActivity activity) {
        PrepareMediaItemsFragment frag = (PrepareMediaItemsFragment) activity.getSupportFragmentManager().findFragmentByTag("prepareMediaitemsFrag");

        if (frag == null) {
            frag = new PrepareMediaItemsFragment();
            activity.getSupportFragmentManager().beginTransaction().add(frag, "prepareMediaitemsFrag").commit();
        }

        return frag;
    }

    /**
     * This is the most recently started task, kept after it finishes, which is why the guards
     * check its running flag rather than testing for null.
     */
    private volatile ProcessorTask currentTask = null;

    /**
     * These hold a result that arrived while no activity was attached. pendingIndex carries the
     * error count, not an index.
     */
    private FrameInfo[] pendingFrames = null;
    private int         pendingIndex  = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the fragment and its task alive across activity recreation,
        // and onAttach then reconnects them.
        setRetainInstance(true);
        setMenuVisibility(false);
        setHasOptionsMenu(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Rejecting activities that do not implement Callbacks here means the cast in getCallbacks
        // cannot fail while an activity is attached.
        if (!Callbacks.class.isInstance(activity)) {
            throw new IllegalArgumentException("Activity must implement Callbacks");
        }

        // Reconnects a task that outlived the previous activity, so its remaining progress and
        // result reach the new one.
        if (currentTask != null) {
            currentTask.callbacks = getCallbacks();
        }

        if (pendingFrames != null) {
            // Delivery is posted rather than made inside onAttach, and pendingFrames is cleared
            // afterwards, so a stored result is handed over once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getCallbacks().onFramesReady(pendingFrames, pendingIndex);
                    pendingFrames = null;
                }
            });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (currentTask != null) {
            // After detach the task stops calling into the old activity, and any final result is
            // stored in pendingFrames instead.
            currentTask.callbacks = defaultCallbacks;
        }
    }

    /**
     * These callbacks drop the start and progress calls and keep only the final frames and error
     * count for the next onAttach.
     */
    private Callbacks defaultCallbacks = new Callbacks() {
        @Override
        public final void onPrepareStart() {}

        @Override
        public final void onProgress(int doneNumber, int totalNumber) {}

        @Override
        public final void onFramesReady(FrameInfo[] processedFrames, int errorCount) {
            pendingFrames = processedFrames;
            pendingIndex = errorCount;
        }
    };

    private Callbacks getCallbacks() {
        // Class.cast(null) returns null, so with no attached activity the defaults are returned.
        Callbacks cb = Callbacks.class.cast(getActivity());
        return cb != null ? cb : defaultCallbacks;
    }

    public interface Callbacks {
        void onPrepareStart();

        void onProgress(int doneNumber, int totalNumber);

        void onFramesReady(FrameInfo[] processedFrames, int errorCount);
    }

    /**
     * Prepare the provided {@link com.dalviza.melribex.media.MediaItem}s for use.
     *
     * @param items the items to prepare
     */
    public final synchronized void prepareItems(MediaItem... items) {
        // Only one run at a time: a call made while a task is running is logged and dropped, not
        // queued.
        if (currentTask != null && currentTask.running) {
            Log.d("Fg/PrepareMediaItemsFragment", "Download task already in progress");
            return;
        }

        ProcessorTask task = new ProcessorTask();
        task.callbacks = getCallbacks();
        // execute returns the task itself, so the cast stores the same object whose callbacks were
        // just set.
        currentTask = (ProcessorTask) task.execute(items);
    }

    public final synchronized void prepareMelribex(LocalMelribex melribex) {
        if (currentTask != null && currentTask.running) {
            Log.d("Fg/PrepareMediaItemsFragment", "Download task already in progress");
            return;
        }

        // Collects the original URI of each frame. Frames with no info or no originalUri are
        // skipped, so three frames with one missing info give two URIs.
        final List<Uri> uris = new ArrayList<Uri>();

        melribex.withFrames(new LocalMelribex.FramesCallback() {

            @Override
            public Object call(List frameData) {
                int n;
                // An empty frame list adds nothing to uris.
                if ((n = frameData.size()) <= 0) {
                    return 0;
                }

                for (int i = 0; i < n; i++) {
                    FrameData info = (FrameData) frameData.get(i);

                    if (info.info != null && info.info.originalUri != null) {
                            uris.add(info.info.originalUri);
                    }
                }

                return 0;
            }
        });

        // prepareUris is called with whatever uris holds once withFrames returns. It repeats the
        // running check, and because it holds the same monitor as this method, the nested call can
        // re-enter it.
        prepareUris(uris.toArray(new Uri[0]));
    }

    public final synchronized void prepareUris(Uri... uris) {
        if (currentTask != null && currentTask.running) {
            Log.d("Fg/PrepareMediaItemsFragment", "Download task already in progress");
            return;
        }

        // Each URI is wrapped in a bare MediaItem that has only uri set, in the same order as the
        // input.
        MediaItem[] items = new MediaItem[uris.length];

        for (int i = 0; i < uris.length; i++) {
            items[i] = new MediaItem();
            items[i].uri = uris[i];
        }

        ProcessorTask task = new ProcessorTask();
        task.callbacks = getCallbacks();
        currentTask = (ProcessorTask) task.execute(items);
    }

    /**
     * Unlike the prepare methods, this runs without callbacks and discards the results. Each
     * item's IOException is logged and the loop moves on, so one failure does not stop the rest.
     * execute can reject the task, which is why RejectedExecutionException is declared.
     */
    public static void prepareInBackground(MediaItem... items) throws RejectedExecutionException {
        new AsyncTask<MediaItem, Void, Void>() {
            @Override
            protected final Void doInBackground(MediaItem... items) {
                for (MediaItem item : items) {
                    try {
                        prepareMediaFile(item);
                    } catch (IOException e) {
                        Log.d("Fg/PrepareMediaItemsFragment", "Error preparing media in the background", e);
                    }
                }

                return null;
            }
        }.execute(items);
    }

    @SuppressLint("DefaultLocale")
    public static File prepareMediaFile(MediaItem mediaItem) throws IOException {
        if (mediaItem == null || mediaItem.uri == null)
            return null;

        final File checkFile = IO.findLocalFile(mediaItem.uri);

        // An empty file counts as missing, so a zero-length local file is never returned from this
        // check.
        if (checkFile != null && checkFile.exists() && checkFile.length() > 0) {
            return checkFile;
        }

        if (mediaItem.uri.getScheme() == null) {
            Crashlytics.log("STRING0: " + mediaItem.uri);
            MelribexApplication.logException(new IllegalStateException("Bad URI"));
        } else if (mediaItem.uri.getScheme().toLowerCase().startsWith("http")) {
            final Uri uri = mediaItem.uri;
            final String url = uri.toString();
            final File downloadFile = IO.getCacheFile(Uri.parse(url));

            InputStream inputStream = null;
            OutputStream outputStream = null;
            Response response = null;

            try {
                // The cache file comes from the URL, so an already downloaded non-empty file is
                // returned without any request.
                if (!downloadFile.exists() || !downloadFile.exists() || downloadFile.length() == 0) {
                    final HttpClient httpClient = HttpClient.getInstance();
                    final Request request = new Request(Request.Method.GET);
                    request.url = url;
                    response = httpClient.execute(request);
                    if (response.isSuccessful()) {
                        // The body goes to a temp file first, so the cache file is written only
                        // after the whole response has been saved. The finally block deletes the
                        // temp file on every path.
                        final File outputTempFile = File.createTempFile("temp", "download");
                        try {
                            inputStream = response.getContent();

                            outputStream = new FileOutputStream(outputTempFile);

                            IO.copy(inputStream, outputStream);
                            // The output is closed before the copy so that all bytes are written
                            // to the temp file.
                            IO.closeOutput(outputStream);
                            IO.copyFile(outputTempFile, downloadFile);
                        } finally {
                            IO.deleteFile(outputTempFile);
                        }
                    } else {
                        // A non-success status returns null, and the outer finally still closes
                        // the response.
                        Log.e("Fg/PrepareMediaItemsFragment", response.getStatusCode() + ", while making request to: " + url);
                        return null;
                    }
                }

                return downloadFile;
            } finally {
                // Runs on every exit of the download branch, including exceptions, so streams and
                // the response are closed either way.
                IO.closeQuietly(inputStream);
                IO.closeOutput(outputStream);

                if (response != null) {
                    response.close();
                }
            }
        } else {
            if (mediaItem.uri.getScheme().toLowerCase().equals("content")) {
                // A content URI is first asked for its _data column. If that names a readable
                // existing file, it is returned without copying.
                final Cursor cursor = MelribexApplication.getInstance().getContentResolver().query(mediaItem.uri, new String[] { "_data" }, null, null, null);
                try {
                    if (SQL.moveToFirst(cursor)) {
                        final File file = SQL.getFile(cursor, "_data");
                        if (file != null && file.exists() && file.canRead()) {
                            return file;
                        }
                    }
                } finally {
                    SQL.closeQuietly(cursor);
                }
            }

            // Fall back to copying the content into a local cache file
            final Uri.Builder uriBuilder = mediaItem.uri.buildUpon();
            // The cache file comes from the URI with lastditch=1 appended, not from the bare URI.
            uriBuilder.appendQueryParameter("lastditch", "1");
            final Uri newUri = uriBuilder.build();

            final File resolverFile = IO.getCacheFile(newUri);

            if (!resolverFile.exists() || resolverFile.length() == 0) {
                IO.copyUriToFile(mediaItem.uri, resolverFile);
                // The item's uri is redirected to the local copy only when this call made the
                // copy. If the cache file already existed, the uri is left unchanged.
                mediaItem.uri = Uri.fromFile(resolverFile);
            }

            return resolverFile;
        }

        // Only the scheme-less case reaches this line.
        return null;
    }

    /**
     * Being static, the task holds no reference to the fragment and talks to the outside only
     * through its callbacks field, which the fragment swaps on attach and detach.
     */
    private static class ProcessorTask extends AsyncTask<MediaItem, PrepareProgress, FrameInfo[]> {
        private Callbacks callbacks;
        /**
         * Starting as true makes the prepare guards treat a task as busy from the moment it is
         * created until doInBackground ends.
         */
        private boolean   running = true;
        private int       errorCount;

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before any background work, through whatever callbacks were
            // set before execute.
            callbacks.onPrepareStart();
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected FrameInfo[] doInBackground(MediaItem... mediaItems) {
            final List<FrameInfo> frameInfos = new ArrayList<FrameInfo>();

            errorCount = 0;

            for (int i = 0; i < mediaItems.length; i++) {
                try {
                    final File file = prepareMediaFile(mediaItems[i]);

                    // Unusable files are skipped without reporting progress
                    if (!IO.isUsableFile(file)) {
                        continue;
                    }

                    FrameInfo frameInfo = null;

                    // Items whose media type is 1 become PhotoInfo. All others become VideoInfo
                    // and also carry the item's clips.
                    if (mediaItems[i].getMediaType() == 1) {
                        frameInfo = new PhotoInfo(mediaItems[i], file);
                        IO.readPhotoMetadata((PhotoInfo) frameInfo);
                    } else {
                        frameInfo = new VideoInfo(mediaItems[i], file);
                        IO.readVideoMetadata((VideoInfo) frameInfo);
                        ((VideoInfo) frameInfo).clips = mediaItems[i].clips;
                    }

                    frameInfos.add(frameInfo);
                } catch (IOException e) {
                    Log.d("Fg/PrepareMediaItemsFragment", "Error processing media", e);
                    errorCount++;
                }

                // current is the zero-based index, so 3 items report (0,3), (1,3) and (2,3).
                publishProgress(new PrepareProgress(i, mediaItems.length));
            }

            running = false;

            return frameInfos.toArray(new FrameInfo[frameInfos.size()]);
        }

        @Override
        protected void onProgressUpdate(PrepareProgress... values) {
            // Each publishProgress call passes exactly one value, so only the first is read.
            PrepareProgress progress = values[0];

            callbacks.onProgress(progress.current, progress.total);
        }

        @Override
        protected void onPostExecute(FrameInfo[] frameInfos) {
            // Set again here on the UI thread after the background thread cleared it.
            running = false;

            callbacks.onFramesReady(frameInfos, errorCount);

            // Dropping callbacks after delivery releases the task's reference to the activity or
            // to the fragment's defaults.
            callbacks = null;
        }
    }

    /**
     * This is an immutable pair of the zero-based index and the item total, passed from
     * doInBackground to onProgressUpdate.
     */
    private static class PrepareProgress {
        private int current;
        private int total;

        public PrepareProgress(int current, int total) {
            this.current = current;
            this.total = total;
        }
    }
}
