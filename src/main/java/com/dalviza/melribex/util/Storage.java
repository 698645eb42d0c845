/*
 * Holds the app's file layout in static helpers. Private working folders ("working",
 * "camera_working", "stickers") sit under the internal files directory. Cache folders sit on the
 * external cache when that storage is mounted and on the internal cache otherwise. Exports and
 * camera captures go to the shared Movies and DCIM/Camera folders. Each directory getter creates
 * its folder as a side effect. Most file getters only build a path and leave it to the caller to
 * write the file; createTempCacheFile is the exception and creates the file itself. Names with a
 * timestamp use either the shared dateFormat or the millisecond clock.
 */
package com.dalviza.melribex.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;

import com.annimon.stream.Objects;
import com.dalviza.melribex.MelribexApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Storage {

    /**
     * The timestamp resolution is one second, so two files with the same prefix and extension
     * created within the same second get the same name.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

    /** Checks whether the external storage is mounted and writable. */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getAvailableSpaceMb(Context context) {
        // Measures the filesystem that holds the internal files directory, not external storage.
        StatFs stats = new StatFs(context.getFilesDir().getPath());
        // Integer division rounds down, so 1.9 MB available reports as 1.
        return stats.getAvailableBytes() / 1024L / 1024L;
    }

    /** Gets the common directory for working files (NOT to be shared externally) */
    public static File getWorkingDir() {
        return getWorkingSubDir("working");
    }

    public static File getWorkingFile(@NonNull String filename) {
        return new File(getWorkingDir(), filename);
    }

    public static void clearWorkingDir() {
        IO.clearDirectory(getWorkingSubDir("working"));
    }

    private static File getWorkingSubDir(@NonNull String subDir) {
        File filesDir = MelribexApplication.getAppContext().getFilesDir();
        // The parent is created first so that the subfolder can be made inside it.
        IO.ensureDir(filesDir);
        File file = new File(filesDir, Objects.requireNonNull(subDir, "subDir is required"));
        IO.ensureDir(file);
        return file;
    }

    public static File getCacheDir() {
        // When the external state is anything other than mounted, the cache falls back to the
        // internal cache directory.
        return isExternalStorageMounted() ? MelribexApplication.getAppContext().getExternalCacheDir() : MelribexApplication.getAppContext().getCacheDir();
    }

    public static File getCacheDirFor(@NonNull String subDir) {
        return getCacheSubDir(subDir);
    }

    public static File getCacheSubDir(@NonNull String subDir) {
        File file = new File(getCacheDir(), Objects.requireNonNull(subDir, "subDir is required"));
        IO.ensureDir(file);
        return file;
    }

    public static File getUriCacheFile(@NonNull Uri uri) {
        return getHashedUriCacheFile(uri, "", ".cache");
    }

    public static File getHashedUriCacheFile(@NonNull Uri uri, @NonNull String salt, @NonNull String extensionIfMissing) {
        // The same salt and Uri always hash to the same name in cache/uri, so the result can serve
        // as a stable cache key. A different salt gives a separate file for the same Uri.
        final File cacheSubDir = getCacheSubDir("uri");
        final String hash = salt + uri.toString();
        // The extension comes from the Uri's last path segment when it has one. For example,
        // ".../clip.mov" keeps ".mov"; otherwise extensionIfMissing is used.
        final String filename = IO.hash(hash.getBytes()) + Strings.getExtensionOrDefault(uri, extensionIfMissing);
        return new File(cacheSubDir, filename);
    }

    public static File createTempCacheFile() {
        try {
            // Unlike the other getters, this one creates an empty file on disk. The checked
            // IOException is rethrown unchecked.
            return File.createTempFile("cache", ".cache", getCacheSubDir("temp"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static File createCameraFile(String camera) {
        File dir = getWorkingSubDir("camera_working");

        // Only builds the path. The millisecond stamp keeps successive clips from the same camera
        // apart.
        return new File(dir, "Vidreel_" + camera + "_" + System.currentTimeMillis() + ".mp4");
    }

    /**
     * A still photo of the camera named camera, beside its clips from createCameraFile; the
     * ".jpg" extension marks it as a photo.
     */
    public static File createCameraPhotoFile(String camera) {
        File dir = getWorkingSubDir("camera_working");

        return new File(dir, "Vidreel_" + camera + "_" + System.currentTimeMillis() + ".jpg");
    }

    public static File[] listCameraFiles(String brand) {
        File dir = getWorkingSubDir("camera_working");
        // Matches any file name containing brand anywhere, case-sensitively. File.listFiles
        // returns null if the folder cannot be read.
        return dir.listFiles((file, s) -> s.contains(brand));
    }

    public static void deleteCameraFiles(String brand) {
        File[] filesToDelete = listCameraFiles(brand);
        // A null listing is treated as nothing to delete.
        if (filesToDelete == null || filesToDelete.length == 0) return;

        for (int i = 0; i < filesToDelete.length; ++i) {
            // The result of delete is ignored, so files that could not be removed stay without
            // notice.
            filesToDelete[i].delete();
        }
    }

    public static File getStickersDir() {
        return getWorkingSubDir("stickers");
    }

    public static void clearCameraWorkingDir() {
        IO.clearDirectory(getWorkingSubDir("camera_working"));
    }

    private static File getMoviesDir() {
        // mkdirs also creates any missing parents. Its result is not checked, so callers get the
        // path even if creation failed.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Vidreel Videos");
        dir.mkdirs();
        return dir;
    }

    private static File getCameraDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera");
        dir.mkdirs();
        return dir;
    }

    public static File createCameraVideoFile() {
        return new File(getCameraDir(), "VID_" + Storage.dateFormat.format(new Date()) + ".mp4");
    }

    /**
     * The photo counterpart of createCameraVideoFile, in the shared DCIM/Camera folder.
     */
    public static File createCameraImageFile() {
        return new File(getCameraDir(), "IMG_" + Storage.dateFormat.format(new Date()) + ".jpg");
    }

    public static File getFrontFacingAssetsList() {
        // Only a path inside DCIM/Camera; nothing is created here.
        return new File(getCameraDir(), "FrontFacingAssets.list");
    }

    public static File createExportVideoFile(Uri uri) {
        // The extension follows the source Uri when it has one, so "clip.mov" produces a ".mov"
        // export, and ".mp4" is used otherwise.
        return new File(getMoviesDir(), "Vidreel_" + Storage.dateFormat.format(new Date()) + Strings.getExtensionOrDefault(uri, ".mp4"));
    }

    public static File createNamedExportVideoFile(Uri uri, String label) {
        // label is placed between the prefix and the timestamp as given, without any cleaning.
        return new File(getMoviesDir(), "Vidreel_" + label + "_" + Storage.dateFormat.format(new Date()) + Strings.getExtensionOrDefault(uri, ".mp4"));
    }
}
