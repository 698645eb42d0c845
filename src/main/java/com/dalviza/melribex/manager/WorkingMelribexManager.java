/*
 * Creates, edits and finishes the working melribex: the one in progress, kept in the working
 * directory with a database row flagged as working. createWorkingMelribex is the common path:
 * startNewMelribex uses it directly, startFromAudio uses it after a download, and createEditCopy
 * uses it to rebuild an editable copy from the on-disk cache. finishRender moves the rendered
 * video into place and updates the row. It writes the cache when totalVideoFrames is zero or less,
 * adds the video to the media store, and may start an upload. saveToCache writes one directory of
 * per-frame and meta JSON files under last-melribex, and createEditCopy reads the same layout
 * back. onEventAsync copies a local-id cache to the cloud-id name after an upload.
 */
package com.dalviza.melribex.manager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore.Video;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.editMoment.EditMomentsActivity;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.concurrent.DownloadParams;
import com.dalviza.melribex.concurrent.HttpDownloadTask;
import com.dalviza.melribex.concurrent.LoadProgress;
import com.dalviza.melribex.content.provider.CoverImageFileProvider;
import com.dalviza.melribex.content.provider.MelribexContentProvider;
import com.dalviza.melribex.db.MelribexDao;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dialog.UnfinishedMelribexDialog;
import com.dalviza.melribex.model.AutoTime;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.FrameInfo;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.model.TextInfo;
import com.dalviza.melribex.renderer.AVProfile;
import com.dalviza.melribex.service.MelribexUploadService;
import com.dalviza.melribex.tracking.events.MelribexStartedTrackingEvent;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Android;
import com.dalviza.melribex.util.AudioInfo;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.UserManager;
import com.crashlytics.android.Crashlytics;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class WorkingMelribexManager {
    // Editing id of an edit copy made from a cloud-only cache
    private static final Long MAX_ID = Long.MAX_VALUE;
    /**
     * Holds one subdirectory per cached melribex, named by cloud id or local id.
     */
    private static final File lastMelribexDir = new File(IO.getRootDir(), "last-melribex");
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static WorkingMelribexManager instance;
    private MelribexDao dao = new MelribexDao();
    private ContentResolver contentResolver = MelribexApplication.getAppContext().getContentResolver();
    /**
     * The application-wide bus; the constructor registers this object on it, so upload events
     * reach onEventAsync.
     */
    private EventBus eventBus = MelribexApplication.getInstance().eventBus;

    public static WorkingMelribexManager getInstance() {
        if (instance == null) {
            instance = new WorkingMelribexManager();
        }
        return instance;
    }

    private WorkingMelribexManager() {
        // Registers this manager so onEventAsync receives upload events
        eventBus.register(this);
    }

    /**
     * cacheName is either a cloud id or a local id turned into a string, so both kinds share one
     * namespace under last-melribex.
     */
    private static File cacheDirFor(String cacheName) {
        return new File(lastMelribexDir, cacheName);
    }

    /**
     * Tries the local-id directory first, then the cloud-id directory; either usable directory is
     * enough to return true.
     */
    public static boolean hasCache(Melribex f) {
        String cacheId = null;

        // The local id is joined with an empty string to make the directory name, so local id 42
        // looks up last-melribex/42.
        if (f.isLocalMelribex() && isCacheDirUsable(f.getLocalId() + "")) {
            cacheId = f.getLocalId() + "";

        } else if (f.isInCloud() && isCacheDirUsable(f.getCloudId())) {
            cacheId = f.getCloudId();
        }

        return cacheId != null;
    }

    private static boolean isCacheDirUsable(String cacheName) {
        File cacheDir = cacheDirFor(cacheName);
        // All three checks must pass; a plain file with the cache name, or an unreadable
        // directory, counts as no cache.
        return cacheDir.exists() && cacheDir.isDirectory() && cacheDir.canRead();
    }

    /**
     * Callback that lets callers fill in fields of the new melribex before its row is created.
     */
    public interface MelribexModificationFunction {
        void apply(LocalMelribex f);
    }

    // Publicly accessible methods

    public final LocalMelribex createWorkingMelribex(MelribexModificationFunction f) {
        // Rows for submitted melribexes are removed before each new working melribex is made.
        dao.deleteSubmitted();
        LocalMelribex melribex = new LocalMelribex();
        melribex.state = 1;
        melribex.watermark = TextInfo.getWatermark();
        melribex.working = true;

        File melribexDir = IO.getWorkingDir();
        // The working directory is emptied and recreated before the modification function runs.
        IO.deleteRecursively(melribexDir);
        melribexDir.mkdirs();

        // With a null function, the row is saved with only the defaults set above.
        if (f != null) {
            f.apply(melribex);
        }
        // The object returned by dao.create replaces the local reference and is what callers
        // receive.
        melribex = dao.create(melribex);

        return melribex;
    }

    public final void startNewMelribex(Context context, MelribexModificationFunction f, MelribexStartedTrackingEvent trackingEvent) {
        // With an unfinished melribex present, the user chooses in a dialog between starting over
        // and resuming. The dialog gets the tracking event instead of it being tracked here.
        LocalMelribex unfinishedMelribex = LocalMelribex.getUnfinishedMelribex();
        if (unfinishedMelribex == null) {
            dao.deleteSubmitted();

            // Tracked here only on the direct path; on the dialog path the dialog holds the event
            // instead.
            trackingEvent.track();
            openEditor(context, createWorkingMelribex(f), true);

        } else {
            UnfinishedMelribexDialog dialog = new UnfinishedMelribexDialog(context, trackingEvent);
            // createWorkingMelribex runs only when the user picks the new option. Until then, the
            // working directory and the unfinished row are left untouched.
            dialog.newListener = () -> openEditor(context, createWorkingMelribex(f), true);
            // Resuming passes false, so the editor intent gets no ACTION_NEW_MELRIBEX action.
            dialog.resumeListener = () -> openEditor(context, unfinishedMelribex, false);
            dialog.show();
        }
    }

    /**
     * Downloads the audio at audioInfo.originalUri, shows progress in the activity's loading
     * dialog, then starts a new melribex whose audio is the downloaded file.
     */
    public final void startFromAudio(final BaseActivity activity, final AudioInfo audioInfo,
                                     final MelribexStartedTrackingEvent trackingEvent) {
        // Starts the dialog at 0 of 10 until the first progress update sets the real total.
        activity
            .getLoadingDialog()
            .setMessage2(activity.getString(R.string.fg_string_please_wait))
            .makeUncancelable()
            .setMax(10)
            .setProgress(0);

        HttpDownloadTask task = new HttpDownloadTask(activity) {
            @Override
            protected void onProgressUpdate(LoadProgress... values) {
                // Only the first LoadProgress in each update is shown.
                activity.getLoadingDialog().setMax(values[0].total).setProgress(values[0].loaded);
            }

            @Override
            public final void onFilesDownloaded(File[] result) {
                activity.hideLoadingDialog();

                // Only the first downloaded file is used; one DownloadParams is passed to execute.
                final File file = result[0];

                WorkingMelribexManager.this.startNewMelribex(activity,
                    new MelribexModificationFunction() {
                        @Override
                        public final void apply(LocalMelribex f) {
                            // The caller's AudioInfo object itself is stored on the melribex, so
                            // setting its file also changes the object passed in.
                            f.audioInfo = audioInfo;
                            // The move happens inside the modification function because
                            // createWorkingMelribex empties the working directory just before
                            // calling it. A file placed there earlier would be deleted. On the
                            // resume path this function never runs, and the download is not moved.
                            f.audioInfo.file = IO.newWorkingFile(audioInfo.originalUri);
                            file.renameTo(f.audioInfo.file);
                        }
                    },
                    trackingEvent);
            }

            @Override
            public final void onDownloadFailed(Throwable e) {
                activity.hideLoadingDialog();
                // Hides the dialog first so the error dialog is not covered by the loading dialog.
                Dialogs.createErrorDialog(activity, e);
            }
        };
        DownloadParams params = DownloadParams.create();
        params.url = audioInfo.originalUri.toString();
        // The same path under the root directory is the download target for every audio download.
        params.file = new File(IO.getRootDir(), "audio-download");
        task.execute(params);

    }

    /**
     * The intent carries the melribex data URI and the start-editing extra. New melribexes also
     * get ACTION_NEW_MELRIBEX.
     */
    public static void openEditor(Context context, LocalMelribex melribex, boolean isNewMelribex) {
        Intent intent = new Intent(context, EditMomentsActivity.class)
            .setData(melribex.getDataUri())
            .putExtra(ActivityConstants.EXTRA_START_EDITING, true);

        if (isNewMelribex) {
            intent.setAction(ActivityConstants.ACTION_NEW_MELRIBEX);
        }

        // From an Activity the editor starts with request code 1234, so that activity receives a
        // result; any other Context just starts it.
        if (Activity.class.isInstance(context)) {
            Activity.class.cast(context).startActivityForResult(intent, 1234);
        } else {
            context.startActivity(intent);
        }
    }

    public final LocalMelribex editMelribex(Melribex f) throws IOException {
        LocalMelribex editCopy = null;

        // The cloud-id cache is tried first. Its copy gets the local id as editing id when there
        // is one, so finishRender replaces that row; otherwise MAX_ID keeps the copy's own row.
        // With neither cache usable this throws IllegalStateException.
        if (f.isInCloud() && isCacheDirUsable(f.getCloudId())) {
            // For example, cloud id "abc" with local id 42 gives editing id 42 and cache "abc".
            // With cloud id "abc" alone, the editing id is MAX_ID.
            editCopy = createEditCopy(f.isLocalMelribex() ? f.getLocalId() : MAX_ID, f.getCloudId(), f.getCloudId());

        } else if (isCacheDirUsable(f.getLocalId() + "")) {
            // The cloud id is still passed on, and it may be null for a melribex that was never
            // uploaded.
            editCopy = createEditCopy(f.getLocalId(), f.getCloudId(), f.getLocalId() + "");

        } else {
            throw new IllegalStateException("I can't edit this melribex: " + f.toString());
        }

        return editCopy;
    }

    /**
     * Clears the working directory and the old working or editing rows, then builds a new working
     * melribex from the files in the named cache directory.
     */
    private LocalMelribex createEditCopy(final Long editingId, final String cloudId,
                                          final String cacheName) throws IOException {
        // Also deleted inside createWorkingMelribex; here it is paired with removing the database
        // rows.
        IO.deleteRecursively(IO.getWorkingDir());
        // Binds "1" to is_working, and also removes every row that has an editing id, so at most
        // one edit copy exists after this.
        contentResolver.delete(MelribexContentProvider.CONTENT_URI,
            "is_working=? OR editing_id IS NOT NULL", new String[]{"1"});

        LocalMelribex melribex;
        try {
            melribex = createWorkingMelribex(new MelribexModificationFunction() {
                @Override
                public final void apply(LocalMelribex f) {
                    // Same directory as cacheDirFor(cacheName).
                    final File cacheDir = new File(lastMelribexDir, cacheName);
                    // Starts from no frames so only cached frames end up in the copy.
                    f.frames.clear();

                    try {
                        // Frames are read by index until the first missing or unreadable image.
                        // With frame-0 to frame-4 present this gives five frames; if frame-2 is
                        // missing, only two frames are loaded.
                        for (int i = 0; i < Integer.MAX_VALUE; i++) {
                            final File frameImageFile = new File(cacheDir, "frame-" + i);
                            if (!frameImageFile.exists() || !frameImageFile.canRead()) {
                                break; // No more cached frames
                            }
                            // The image is copied rather than moved, so the cache stays intact for
                            // later edits.
                            final File destFile = IO.newWorkingFile(Uri.fromFile(frameImageFile));
                            IO.copyFile(frameImageFile, destFile);

                            final File infoFile = WorkingMelribexManager.frameCacheFile(cacheName, i, "info");
                            final File textsFile = WorkingMelribexManager.frameCacheFile(cacheName, i, "texts");
                            final File cropFile = WorkingMelribexManager.frameCacheFile(cacheName, i, "crop");
                            final File rotationFile = WorkingMelribexManager.frameCacheFile(cacheName, i, "rotation");
                            final File durationMillisFile = WorkingMelribexManager.frameCacheFile(cacheName, i, "durationMillis");

                            // A frame is added only when its info JSON is readable; otherwise the
                            // copied image stays in the working directory but no frame refers to
                            // it.
                            if (IO.isReadable(infoFile)) {
                                final FrameData frame = f.addFrame(Json.read(FrameInfo.class, infoFile));
                                frame.info.file = destFile;

                                // Each optional field file is read only if present; a missing one
                                // leaves the value that addFrame produced.
                                if (textsFile.exists())
                                    frame.texts = Json.readList(TextInfo.class, textsFile);
                                if (cropFile.exists())
                                    frame.crop = Json.read(RectF.class, cropFile);
                                if (rotationFile.exists())
                                    frame.rotation = Json.read(Float.class, rotationFile);
                                if (durationMillisFile.exists())
                                    frame.setDurationMillis(Json.read(Long.class, durationMillisFile));
                            }
                        }

                        final File captionFile = WorkingMelribexManager.metaCacheFile(cacheName, "caption");
                        final File filterNameFile = WorkingMelribexManager.metaCacheFile(cacheName, "filterName");
                        final File titleFile = WorkingMelribexManager.metaCacheFile(cacheName, "title");
                        final File autoTimeFile = WorkingMelribexManager.metaCacheFile(cacheName, "autoTime");

                        // Melribex-level fields are read the same way, each optional.
                        if (captionFile.exists())   f.caption = Json.read(RichText.class, captionFile);

                        if (filterNameFile.exists())    f.filterName = Json.read(String.class, filterNameFile);

                        if (titleFile.exists()) f.title = Json.read(TextInfo.class, titleFile);

                        // autoTime is stored through Json.write of the enum name, a JSON string.
                        // Its quotes are stripped here before valueOf.
                        if (autoTimeFile.exists()) {
                            final byte[] bytes = IO.readBytes(autoTimeFile);

                            if (bytes != null) {
                                final String autoTimeName = new String(bytes).replace("\"", "");

                                try {
                                    f.autoTime = AutoTime.valueOf(autoTimeName);

                                } catch (IllegalArgumentException e) {
                                    Crashlytics.log("bad-autotime: " + autoTimeName);
                                    MelribexApplication.logException(e);
                                }
                            }
                        }

                        // The presence of the copied audio file decides whether there is audio;
                        // its meta-audioInfo.json is then read as well.
                        final File audioFile = new File(cacheDir, "audio");
                        if (audioFile.exists()) {
                            f.audioInfo = Json.read(AudioInfo.class,
                                WorkingMelribexManager.metaCacheFile(cacheName, "audioInfo"));
                            f.audioInfo.file = IO.newWorkingFile(Uri.fromFile(audioFile));
                            IO.copyFile(audioFile, f.audioInfo.file);

                        } else {
                            // Explicitly cleared so the copy has no audio when the cache has none.
                            f.audioInfo = null;
                        }

                    } catch (IOException e) {
                        // apply cannot throw checked exceptions, so the IOException is wrapped
                        // here and unwrapped below.
                        throw new RuntimeException(e);
                    }

                    // We create the copy with a null Melribex ID.
                    f.id = null;
                    f.cloudId = cloudId;
                    // finishRender uses this editing id to decide which row the finished copy ends
                    // up in.
                    f.editingId = editingId;
                    f.state = 1;
                    f.working = true;
                }
            });

        } catch (RuntimeException e) {
            // Any RuntimeException from building the copy becomes an IOException carrying its
            // cause; for a wrapped IOException that cause is the original failure.
            throw new IOException(e.getCause());
        }

        return melribex;
    }

    /**
     * Requires a non-null working melribex and takes ownership of renderedFile by moving it. The
     * melribex is saved as finished, and the same object is returned with its new file and state.
     */
    public final LocalMelribex finishRender(LocalMelribex melribex, File renderedFile) throws IOException {
        if (melribex == null) {
            throw new FileNotFoundException("Melribex not found");
        }

        // Only a working melribex can be finished; others are logged and rejected.
        if (!melribex.working) {
            FileNotFoundException e = new FileNotFoundException("!melribex.working");
            if (Android.isCrashlyticsEnabled()) {
                Crashlytics.log("uri: " + melribex.getDataUri());
            }
            MelribexApplication.logException(e);
            throw e;
        }

        AVProfile avProfile = AVProfile.get();
        // The cover is square on the larger video side; a 1280 by 720 profile gives a 1280 by 1280
        // cover.
        int size = Math.max(avProfile.getVideoFrameWidth(), avProfile.getVideoFrameHeight());
        // The cover is first rendered under the current id, which for an edit copy is the copy's
        // own row id.
        melribex.coverImageFile = IO.getCoverImageFile(melribex.id);
        new CoverImageFileProvider().renderCover(melribex, size, size, melribex.coverImageFile);

        if (melribex.editingId != null) {
            // Same path the cover was just rendered to, since the id has not changed yet.
            File oldCoverImage = IO.getCoverImageFile(melribex.id);

            // MAX_ID marks a copy made from a cloud-only cache, which keeps its own row. Otherwise
            // the copy's row is deleted and the original local id is taken, so the update below
            // overwrites the original row.
            if (!melribex.editingId.equals(MAX_ID)) {
                dao.delete(melribex.id);
                melribex.id = melribex.editingId;
            }

            melribex.editingId = null;
            // An edited melribex is marked as needing a cloud update.
            melribex.uploadState = LocalMelribex.UploadState.CLOUD_NEEDS_UPDATE;
            melribex.coverImageFile = IO.getCoverImageFile(melribex.id);
            melribex.reOrderFrames();

            // Save the cover image to the new location
            if (oldCoverImage.exists() && oldCoverImage.canRead()) {
                // Moves the cover from the copy's id path to the path of the id now in use; when
                // the id is unchanged both paths are the same.
                IO.moveFile(oldCoverImage, melribex.coverImageFile);
            }
        }

        // The render is moved to a new render file and the melribex points to it.
        final File finalRenderFile = IO.newRenderFile();
        IO.moveFile(renderedFile, finalRenderFile);
        melribex.finalRenderFile = finalRenderFile;
        // Moves the melribex from the working state 1 set at creation to the finished state 2.
        melribex.state = 2;
        melribex.working = false;
        dao.update(melribex);

        // The cache is written only when the melribex has no video frames; other melribexes leave
        // any existing cache untouched.
        if (melribex.totalVideoFrames() <= 0) {
            saveToCache(melribex);
        }

        // Registers the render with the media store so it shows up as a video, named by the title
        // text when there is one, else by the file name.
        ContentValues mediaProviderValues = new ContentValues();
        mediaProviderValues.put(Video.Media.DATE_TAKEN, System.currentTimeMillis());
        mediaProviderValues.put(Video.Media.DURATION, melribex.getTotalDuration());
        mediaProviderValues.put(Video.Media.DATA, finalRenderFile.getAbsolutePath());
        mediaProviderValues.put(Video.Media.SIZE, finalRenderFile.length());
        mediaProviderValues.put(Video.Media.DISPLAY_NAME, melribex.hasTitle() ? melribex.title.text : finalRenderFile.getName());
        mediaProviderValues.put(Video.Media.TITLE, melribex.hasTitle() ? melribex.title.text : finalRenderFile.getName());
        mediaProviderValues.put(Video.Media.RESOLUTION, avProfile.getResolution());
        mediaProviderValues.put(Video.Media.MIME_TYPE, avProfile.getContentType());
        mediaProviderValues.put(Video.Media.IS_PRIVATE, 0);

        MelribexApplication.getAppContext().getContentResolver().insert(Video.Media.EXTERNAL_CONTENT_URI, mediaProviderValues);
        // Also asks the media scanner to index the file; no completion callback is given.
        MediaScannerConnection.scanFile(MelribexApplication.getAppContext(), new String[]{finalRenderFile.getAbsolutePath()}, new String[]{avProfile.getContentType()}, null);
        Tracking.setSuperProperty("Number of Flipagrams", dao.countPendingUploads());

        // Uploads when a user is logged in, or to update a melribex already in the cloud.
        if (UserManager.getInstance().isLoggedIn() || melribex.isInCloud()) {
            MelribexUploadService.startUpload(melribex.getDataUri());
        }

        return melribex;
    }

    /**
     * Writes frame images, per-frame JSON and melribex-level JSON in the layout that
     * createEditCopy reads back.
     */
    private static void saveToCache(LocalMelribex f) throws IOException {
        // Named by cloud id when uploaded, else by local id, matching the lookups in hasCache and
        // editMelribex.
        String cacheName = f.isInCloud() ? f.getCloudId() : f.getLocalId() + "";
        // The whole cache root is deleted first, so at most one melribex is cached at a time.
        IO.deleteRecursively(lastMelribexDir);
        File cacheDir = cacheDirFor(cacheName);
        cacheDir.mkdirs();
            // Frames are written from index 0 upward with no gaps, which the reader relies on to
            // stop at the first missing image.
            final int frameCount = f.frameCount();
            for (int i = 0; i < frameCount; i++) {
                FrameData frame = f.getFrame(i);
                File frameImageFile = new File(cacheDir, "frame-" + i);
                IO.copyUri(Uri.fromFile(frame.info.file), frameImageFile);
                // Made readable because both isCacheDirUsable and createEditCopy check that files
                // can be read.
                frameImageFile.setReadable(true);

                // Each frame field is written to its own file, named as frameCacheFile shows.
                Json.write(frame.info,           frameCacheFile(cacheName, i, "info"));
                Json.write(frame.texts,          frameCacheFile(cacheName, i, "texts"));
                Json.write(frame.crop,           frameCacheFile(cacheName, i, "crop"));
                Json.write(frame.rotation,       frameCacheFile(cacheName, i, "rotation"));
                Json.write(frame.getDurationMillis(), frameCacheFile(cacheName, i, "durationMillis"));
            }

            Json.write(f.caption,    metaCacheFile(cacheName, "caption"));
            Json.write(f.filterName, metaCacheFile(cacheName, "filterName"));
            Json.write(f.title,      metaCacheFile(cacheName, "title"));
            // autoTime is written only when set; the reader treats a missing file as unset.
            if (f.autoTime != null) {
                Json.write(f.autoTime.name(), metaCacheFile(cacheName, "autoTime"));
            }

            // The audio copy and its info are written only together, since the reader looks for
            // the audio file and then reads meta-audioInfo.json.
            if (f.hasAudio()) {
                final File destAudioFile = new File(cacheDir, "audio");
                IO.copyFile(f.audioInfo.file, destAudioFile);
                destAudioFile.setReadable(true);
                Json.write(f.audioInfo, metaCacheFile(cacheName, "audioInfo"));
            }
    }

    /**
     * For example, cache "42", frame 3, field "crop" gives last-melribex/42/frame-3-crop.json.
     * The image itself is "frame-3" with no suffix.
     */
    private static File frameCacheFile(String cacheName, int frameIndex, String fieldName) {
        return new File(cacheDirFor(cacheName), "frame-" + frameIndex + "-" + fieldName + ".json");
    }

    /**
     * For example, cache "42" and field "caption" give last-melribex/42/meta-caption.json.
     */
    private static File metaCacheFile(String cacheName, String fieldName) {
        return new File(cacheDirFor(cacheName), "meta-" + fieldName + ".json");
    }

    // Event Handlers

    public void onEventAsync(MelribexUploadService.UploadSucceededEvent e) throws IOException {
        // After an upload, a local-id cache is copied to the cloud-id name unless that already
        // exists. editMelribex tries the cloud-id cache first, so it can then find this one.
        // EventBus calls onEventAsync methods on a background thread.
        if (isCacheDirUsable(e.localId + "") && !isCacheDirUsable(e.melribex.getCloudId())) {
            IO.copyDirectory(cacheDirFor(e.localId + ""), cacheDirFor(e.melribex.getCloudId()));
        }
    }
}
