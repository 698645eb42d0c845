/*
 * Produces a JPEG cover image for one melribex row in a cache file derived from the request URI,
 * and returns a descriptor to that file. openCoverFile picks its source in a fixed order. A
 * working melribex is drawn live. Otherwise the stored cover image is scaled, or a bitmap decoded
 * from the final render is encoded, or the remote cover URI is downloaded and scaled. The last
 * fallback is a plain background with title and watermark text. Each write to the cache file runs
 * inside a Locks.withFileLock callback, which is handed the file to write. Any IOException is
 * logged and rethrown as FileNotFoundException, so resolvers see an ordinary open failure.
 */
package com.dalviza.melribex.content.provider;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.db.MelribexDao;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.renderer.AVProfile;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Locks;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.TextGraphics;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CoverImageFileProvider extends AbstractContentFileProvider implements ContentFileProvider {

    /**
     * Width and height come from the width and height query parameters, or else from AVProfile's
     * video frame size. A non-numeric parameter makes Integer.parseInt throw
     * NumberFormatException, which is not caught here. A melribex with zero frames returns null
     * rather than a descriptor.
     */
    public final ParcelFileDescriptor openCoverFile(Uri uri, final String mode) throws FileNotFoundException {
        final MelribexDao dao = new MelribexDao();
        final Long melribexId = MelribexContentProvider.getMelribexId(uri);
        // Single output target for every branch below.
        final File file = IO.cacheFile(uri);

        final LocalMelribex melribex = dao.getById(melribexId);
        // For .../cover?width=320 with no height, width is 320 and height falls back to
        // AVProfile's frame height. The default is turned into a string only to be parsed back.
        final int width =  Integer.parseInt((uri.getQueryParameter("width") != null) ? uri.getQueryParameter("width") : AVProfile.get().getVideoFrameWidth()+"");
        final int height = Integer.parseInt((uri.getQueryParameter("height") != null) ? uri.getQueryParameter("height") : AVProfile.get().getVideoFrameHeight()+"");

        // Checked after the lookup and size parsing, so a malformed size fails before a missing
        // row is reported.
        if (melribex == null)
            throw new FileNotFoundException("melribex not found");

        if (melribex.frameCount() == 0)
            return null;

        try {
            // A melribex that is still being worked on is drawn fresh on every open instead of
            // reusing stored files.
            if (melribex.working) {
                renderCover(melribex, width, height, file);
            } else if (IO.existsAndNotEmpty(melribex.coverImageFile)) {
                // The stored cover image exists and is non-empty, so it is scaled into the locked
                // output.
                Locks.withFileLock(file, new Locks.FileLockCallback() {
                    @Override public Object call(File outputFile) throws IOException {
                        Graphics.scaleImage(melribex.coverImageFile, outputFile, width, height);
                        return null;
                    }
                });
            } else if (IO.existsAndNotEmpty(melribex.finalRenderFile)) {

                // No cover image, but a final render exists. The bitmap decoded from it is saved
                // as JPEG quality 80 at its decoded size, without scaling to width and height. If
                // decoding yields null, the text-only cover is written instead.
                Locks.withFileLock(file, new Locks.FileLockCallback() {
                    @Override public Object call(File output) throws IOException {
                        Bitmap frame = null;
                        try {
                            frame = Graphics.loadBitmap(melribex.finalRenderFile);
                            if (frame == null) {
                                writeCoverBitmap(melribex, width, height, file);
                            } else {
                                FileOutputStream fos = new FileOutputStream(output);
                                frame.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                                IO.flushAndClose(fos);
                            }

                            return null;
                        } finally {
                            // Graphics.releaseMemory runs only when a bitmap was actually loaded.
                            if (frame != null)
                                Graphics.releaseMemory();
                        }
                    }
                });
            } else if (melribex.coverImageUri != null) {

                // Remote cover: download it once into a cache file derived from the cover URI,
                // then scale from that cache.
                Locks.withFileLock(file, new Locks.FileLockCallback() {
                    @Override public Object call(File output) throws IOException {
                        File cache = IO.cacheFile(melribex.coverImageUri);
                        // The network is skipped when an earlier download already left a non-empty
                        // cache file.
                        if (!IO.existsAndNotEmpty(cache)) {
                            HttpClient httpClient = HttpClient.getInstance();
                            Request request = new Request(Request.Method.GET);
                            request.url = melribex.coverImageUri.toString();
                            // Streaming response; the body is copied straight to the cache file.
                            request.streaming = true;
                            Response response = httpClient.execute(request);
                            FileOutputStream fos = null;

                            try {
                                // An unsuccessful response aborts with its status message and the
                                // URL. The finally block still closes the file stream and the
                                // response.
                                if (!response.isSuccessful())
                                    throw new IOException(response.getStatusMessage() + ", while making request to: " + request.url);
                                fos = new FileOutputStream(cache);
                                IO.copy(response.getContent(), fos);
                            } finally {
                                IO.flushAndClose(fos);
                                response.close();
                            }
                        }

                        // Guards against an empty download before scaling.
                        if (!IO.existsAndNotEmpty(cache))
                            throw new IOException("Cache file doesn't exist or is empty");

                        Graphics.scaleImage(cache, output, width, height);
                        return null;
                    }
                });
            } else {
                if (IO.existsAndNotEmpty(melribex.coverImageFile) || melribex.working) {
                    throw new IOException("no cover found");
                }
                // No image source exists, so a background with title and watermark text is
                // written.
                writeCoverBitmap(melribex, width, height, file);
            }

            // Final check for every branch, including callbacks that wrote nothing to the output.
            if (!IO.existsAndNotEmpty(file))
                throw new IOException("outputFile is empty");
        } catch (IOException e) {
            // Logged with its cause, then rethrown with only the message, because openFile may
            // only throw FileNotFoundException.
            Log.d("Fg/CoverImageFileProvider", "Error getting cover file", e);
            throw new FileNotFoundException(e.getMessage());
        }

        // An unsupported mode string makes parseMode throw IllegalArgumentException.
        return ParcelFileDescriptor.open(file, MelribexContentProvider.parseMode(mode));
    }

    /**
     * Draws the cover for a working melribex straight into the locked output with
     * Graphics.drawCover.
     */
    public final void renderCover(final LocalMelribex melribex, final int width, final int height, File file) throws IOException {
        Locks.withFileLock(file, new Locks.FileLockCallback() {
            @Override public Object call(File outputFile) throws IOException {
                Graphics.drawCover(outputFile, melribex, width, height);
                return null;
            }
        });
    }

    /**
     * Builds a width x height ARGB_8888 bitmap and fills it with the preferred background colour.
     * It draws the title and watermark text when present, then writes the result as JPEG quality
     * 80.
     */
    public final void writeCoverBitmap(final LocalMelribex melribex, final int width, final int height, File file) throws IOException {
        Locks.withFileLock(file, new Locks.FileLockCallback() {

            @Override public Object call(File output) throws IOException {
                Bitmap frame = null;
                FileOutputStream fos = null;
                try {
                    frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(frame);
                    // DST_OVER puts the colour behind existing pixels, and on a new transparent
                    // bitmap that fills the whole area.
                    canvas.drawColor(Prefs.getBackgroundColor(), PorterDuff.Mode.DST_OVER);

                    // The title is drawn before the watermark, so the watermark paints over it
                    // wherever the two overlap.
                    if (melribex.hasTitle())
                        TextGraphics.drawText(melribex.title, canvas);
                    if (melribex.hasWatermark())
                        TextGraphics.drawText(melribex.watermark, canvas);

                    fos = new FileOutputStream(output);
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    IO.flushAndClose(fos);

                    return null;
                } finally {
                    // Closing again here releases the stream when drawing or compress throws
                    // before the earlier close.
                    IO.closeQuietly((Closeable) fos);
                    if (frame != null)
                        Graphics.releaseMemory();
                }
            }
        });
    }
}
