package com.dalviza.melribex.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.model.PhotoInfo;
import com.dalviza.melribex.model.VideoInfo;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File and stream helpers: copying, moving and deleting files, closing streams without noise,
 * hashing names, and the places the app keeps its working, cache and render files.
 */
public final class IO {

    private static final int BUFFER_SIZE = 8 * 1024;

    private IO() {
    }

    /*
     * CLOSING
     */

    /**
     * Closes, ignoring a null closeable and any IOException.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Same as closeQuietly.
     */
    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    /**
     * Same as closeQuietly, for an output stream.
     */
    public static void closeOutput(OutputStream outputStream) {
        closeQuietly(outputStream);
    }

    public static void flushQuietly(Flushable flushable) {
        if (flushable != null) {
            try {
                flushable.flush();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Flushes and closes; the stream is closed even when the flush fails, and the flush's failure
     * is then thrown.
     */
    public static void flushAndClose(OutputStream outputStream) throws IOException {
        if (outputStream == null) {
            return;
        }
        try {
            outputStream.flush();
        } finally {
            outputStream.close();
        }
    }

    public static void flushAndCloseQuietly(OutputStream outputStream) {
        flushQuietly(outputStream);
        closeQuietly(outputStream);
    }

    /*
     * COPYING
     */

    /**
     * Copies the whole stream; returns the number of bytes copied. Neither stream is closed.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
            total += read;
        }
        return total;
    }

    /**
     * Copies one read of at most bufferSize bytes; returns the number copied, or -1 at the end of
     * the input. Called in a loop until it returns -1.
     */
    public static int copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
        final byte[] buffer = new byte[bufferSize];
        final int read = in.read(buffer);
        if (read > 0) {
            out.write(buffer, 0, read);
        }
        return read;
    }

    /**
     * Copies at most maxBytes bytes; returns the number copied.
     */
    public static long copyStream(InputStream in, OutputStream out, long maxBytes) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        while (total < maxBytes) {
            final int read = in.read(buffer, 0, (int) Math.min(buffer.length, maxBytes - total));
            if (read == -1) {
                break;
            }
            out.write(buffer, 0, read);
            total += read;
        }
        return total;
    }

    /**
     * Copies the file, replacing the target.
     */
    public static void copy(File source, File target) throws IOException {
        copyFile(source, target);
    }

    /**
     * Copies the file, replacing the target; the target's directory is made if missing.
     */
    public static void copyFile(File source, File target) throws IOException {
        final File parent = target.getParentFile();
        if (parent != null) {
            ensureDir(parent);
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            copy(in, out);
            out.flush();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Copies what the uri points at (a file, a content provider's item or an http(s) url) into the
     * file, replacing it.
     */
    public static void copy(Uri uri, File target) throws IOException {
        copyUriToFile(uri, target);
    }

    public static void copyUriToFile(Uri uri, File target) throws IOException {
        final File parent = target.getParentFile();
        if (parent != null) {
            ensureDir(parent);
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = openUri(MelribexApplication.getAppContext(), uri);
            out = new FileOutputStream(target);
            copy(in, out);
            out.flush();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static InputStream openUri(Context context, Uri uri) throws IOException {
        final String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return new URL(uri.toString()).openStream();
        }
        if (scheme == null) {
            return new FileInputStream(uri.getPath());
        }
        final InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Can't open " + uri);
        }
        return in;
    }

    /*
     * READING AND WRITING
     */

    /**
     * Reads the stream to its end; the stream is not closed.
     */
    public static byte[] readFully(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        return readFully(in);
    }

    /**
     * Reads one serialized object; null when the file is missing or can't be read.
     */
    public static Object readObject(File file) {
        if (!existsAndNotEmpty(file)) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Writes one serialized object, replacing the file; returns false when that fails.
     */
    public static boolean writeObject(File file, Object object) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);
            out.flush();
            return true;
        } catch (IOException | RuntimeException e) {
            delete(file);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * The MD5 of the bytes, as 32 lowercase hex digits.
     */
    public static String hash(byte[] bytes) {
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            final StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /*
     * TESTS
     */

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean fileExists(File file) {
        return exists(file);
    }

    public static boolean existsAndNotEmpty(File file) {
        return file != null && file.exists() && file.length() > 0;
    }

    /**
     * A readable, non-empty regular file.
     */
    public static boolean isUsableFile(File file) {
        return file != null && file.isFile() && file.canRead() && file.length() > 0;
    }

    public static boolean isFileUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }

    public static boolean isContentUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
    }

    /**
     * A file uri, or a bare path.
     */
    public static boolean isLocalFile(Uri uri) {
        return uri != null && (uri.getScheme() == null || isFileUri(uri)) && uri.getPath() != null;
    }

    public static File toFile(Uri uri) {
        return new File(uri.getPath());
    }

    /**
     * The local file holding what the uri points at: the file itself for a file uri, otherwise
     * its cache file (which may not exist yet).
     */
    public static File findLocalFile(Uri uri) {
        return isLocalFile(uri) ? toFile(uri) : getCacheFile(uri);
    }

    /*
     * MOVING AND DELETING
     */

    /**
     * Moves the file, replacing the target: a rename, or a copy and delete across file systems.
     */
    public static void move(File source, File target) throws IOException {
        if (target.exists() && !target.delete()) {
            throw new IOException("Can't replace " + target);
        }
        if (!source.renameTo(target)) {
            copyFile(source, target);
            delete(source);
        }
    }

    /**
     * Deletes the file (or empty directory); false when there was nothing to delete or it failed.
     */
    public static boolean delete(File file) {
        return file != null && file.exists() && file.delete();
    }

    public static void deleteQuietly(File file) {
        delete(file);
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    /**
     * Deletes the file, or the directory with everything under it.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        clearDirectory(file);
        return file.delete();
    }

    /**
     * Deletes everything under the directory, keeping the directory.
     */
    public static void clearDirectory(File dir) {
        final File[] children = dir != null ? dir.listFiles() : null;
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteRecursively(child);
        }
    }

    /**
     * Makes the directory and its parents if missing; true when it exists afterwards.
     */
    public static boolean ensureDir(File dir) {
        return dir.isDirectory() || dir.mkdirs() || dir.isDirectory();
    }

    /*
     * PROCESSES
     */

    /**
     * Runs the command line and waits for it; returns its exit code.
     */
    public static int exec(String command) throws IOException, InterruptedException {
        // The error output is merged into the output, so draining one stream lets a child that
        // writes much to either (ffmpeg's log goes to the error output) run to its end.
        final Process process = new ProcessBuilder(command.trim().split("\\s+"))
                .redirectErrorStream(true).start();
        closeQuietly(process.getOutputStream());
        try {
            copy(process.getInputStream(), new ByteArrayOutputStream());
            return process.waitFor();
        } finally {
            closeQuietly(process.getInputStream());
        }
    }

    /**
     * Sets the file's mode (e.g. "777"); false when that fails.
     */
    public static boolean chmod(File file, String mode) {
        try {
            return exec("chmod " + mode + " " + file.getAbsolutePath()) == 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * All columns of the content provider's item(s) at the uri; null when it can't be queried.
     */
    public static Cursor query(Uri uri) {
        return MelribexApplication.getAppContext().getContentResolver().query(uri, null, null, null, null);
    }

    /*
     * MEDIA
     */

    /**
     * The photo at the uri with its size (read from its bounds) and the time it was read.
     */
    public static PhotoInfo getPhotoInfo(Context context, Uri uri) throws IOException {
        final PhotoInfo info = new PhotoInfo(uri, isLocalFile(uri) ? toFile(uri) : null, System.currentTimeMillis());
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = openUri(context, uri);
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }
        if (options.outWidth > 0 && options.outHeight > 0) {
            info.width = options.outWidth;
            info.height = options.outHeight;
            if (Prefs.getAutoCropMode() == 1) {
                // Crop-to-fill mode: the photo starts cropped to its centred square.
                final int side = Math.min(options.outWidth, options.outHeight);
                final int left = (options.outWidth - side) / 2;
                final int top = (options.outHeight - side) / 2;
                info.defaultCrop = new Rect(left, top, left + side, top + side);
            }
        }
        return info;
    }

    /**
     * Fills the photo's size from its file.
     */
    public static void readPhotoMetadata(PhotoInfo info) throws IOException {
        if (!isUsableFile(info.file)) {
            throw new IOException("Can't read " + info.file);
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(info.file.getAbsolutePath(), options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            info.width = options.outWidth;
            info.height = options.outHeight;
        }
    }

    /**
     * Fills the video's size and duration from its file.
     */
    public static void readVideoMetadata(VideoInfo info) throws IOException {
        if (!isUsableFile(info.file)) {
            throw new IOException("Can't read " + info.file);
        }
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(info.file.getAbsolutePath());
            final Integer width = parseInteger(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            final Integer height = parseInteger(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            final Integer duration = parseInteger(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            if (width != null) info.width = width;
            if (height != null) info.height = height;
            if (duration != null) info.durationMillis = duration.longValue();
        } catch (RuntimeException e) {
            throw new IOException("Can't read video metadata of " + info.file, e);
        } finally {
            retriever.release();
        }
    }

    private static Integer parseInteger(String value) {
        try {
            return value != null ? Integer.valueOf(value.trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /*
     * PLACES
     */

    /**
     * The root of the app's private files.
     */
    public static File getRootDir() {
        final File dir = MelribexApplication.getAppContext().getFilesDir();
        ensureDir(dir);
        return dir;
    }

    /**
     * The directory of the melribex being made; see Storage.getWorkingDir.
     */
    public static File getWorkingDir() {
        return Storage.getWorkingDir();
    }

    /**
     * The working (decoded, resized) copy of a frame's file.
     */
    public static File getWorkingFile(File file) {
        return new File(getWorkingDir(), "work_" + hash(file.getAbsolutePath().getBytes()) + ".jpg");
    }

    /**
     * The directory the renderer caches the melribex's prepared images in.
     */
    public static File getCacheDir(LocalMelribex melribex) {
        return Storage.getCacheSubDir("render_" + melribex.id);
    }

    /**
     * The cache file of what the uri points at.
     */
    public static File getCacheFile(Uri uri) {
        return Storage.getUriCacheFile(uri);
    }

    public static File cacheFile(Uri uri) {
        return getCacheFile(uri);
    }

    public static File getRemoteImageCacheFile(Context context, String url) {
        return Storage.getHashedUriCacheFile(Uri.parse(url), "image:", ".jpg");
    }

    /**
     * The full-size working image of a frame's source photo.
     */
    public static File getFrameWorkFile(Context context, Uri uri) {
        return Storage.getHashedUriCacheFile(uri, "frame:", ".jpg");
    }

    /**
     * A cached rendition (key: "preview", "thumbnail") of a photo with a crop; each crop has its
     * own file.
     */
    public static File getPhotoCacheFile(Context context, Uri uri, String key, Rect crop) {
        return Storage.getHashedUriCacheFile(uri, key + ":" + (crop != null ? crop.flattenToString() : "") + ":", ".jpg");
    }

    /**
     * A new file for a photo taken with the camera, in the public DCIM/Camera folder.
     */
    public static File getPublicPhotoFile() {
        final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        ensureDir(dir);
        final String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "IMG_" + name + ".jpg");
    }
}
