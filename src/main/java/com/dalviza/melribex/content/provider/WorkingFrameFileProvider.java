/*
 * Resolves a content URI to a melribex id and a frame position, renders that frame's source image
 * into a working JPEG at a bounded size, and returns a descriptor to that file. openFile looks up
 * and checks the melribex and frame, then hands writeFrameBitmap to Locks.withFileLock, so the
 * file is written while the lock is held. Only after that locked write returns is the descriptor
 * opened. Lookup, decode and write failures all surface as FileNotFoundException, the one checked
 * exception openFile declares.
 */
package com.dalviza.melribex.content.provider;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Glide;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.db.MelribexDao;
import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Locks;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Tracking;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Serves one frame of a melribex as a working JPEG file that is written under a file lock before
 * it is opened.
 */
public class WorkingFrameFileProvider extends AbstractContentFileProvider implements ContentFileProvider {

    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        MelribexDao dao = new MelribexDao();
        Integer framePos = MelribexContentProvider.getFramePosition(uri);
        final LocalMelribex melribex = dao.getById(MelribexContentProvider.getMelribexId(uri));
        if (melribex == null) {
            throw new FileNotFoundException("melribex not found");
        }
        // Positions are zero-based: a melribex with 3 frames accepts positions 0 to 2 and rejects
        // 3.
        if (framePos >= melribex.frameCount()) {
            throw new FileNotFoundException("framePos >= melribex.frameCount()");
        }
        final FrameData frameData = melribex.getFrame(framePos);
        // An absent force parameter reads as false, and the value is passed unchanged to the lock
        // helper.
        final boolean force = uri.getBooleanQueryParameter("force", false);
        // The working file path comes from the frame's source file, not from the URI, so every URI
        // for the same frame maps to the same file.
        final File file = IO.getWorkingFile(frameData.info.file);
        try {
            // The lambda receives the file from the lock helper. writeFrameBitmap returns Void so
            // that it can serve as a value-returning callback.
            Locks.withFileLock(file, force, (lockedFile) -> writeFrameBitmap(frameData, uri, lockedFile));
        } catch (IOException e) {
            Log.d("Fg/WorkingFrameFileProvider", "Error creating frame file", e);
            // Rewrapping keeps openFile within its declared exception type. The original exception
            // is kept only in the debug log.
            throw new FileNotFoundException(e.getMessage());
        }

        // The file is opened only after the locked write has finished. The mode string is
        // converted by parseMode.
        return ParcelFileDescriptor.open(file, MelribexContentProvider.parseMode(mode));
    }

    /**
     * Always returns null. The Void return type exists only so the method fits the lock callback.
     */
    static Void writeFrameBitmap(FrameData frameData, Uri uri, File file) throws IOException {
        // The same pixel size is passed as both target width and target height to Glide below.
        final int size = MelribexApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.fg_max_image_size);
        Prefs.load();
        Bitmap bitmap = null;
        try {
            // get() blocks the calling thread until Glide finishes or fails to decode the source
            // file.
            bitmap = Glide.with(MelribexApplication.getInstance())
                    .asBitmap()
                    .load(frameData.info.file)
                    .submit(size, size)
                    .get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Tracking.trackGaEvent("Error", "Fg/WorkingFrameFileProvider", "work file");
            throw new FileNotFoundException("can't create work file: " + uri.toString());
        } catch (ExecutionException e) {
            e.printStackTrace();
            Tracking.trackGaEvent("Error", "Fg/WorkingFrameFileProvider", "work file");
            throw new FileNotFoundException("can't create work file: " + uri.toString());
        }
        // A null result is treated exactly like a failed load.
        if (bitmap == null) {
            Tracking.trackGaEvent("Error", "Fg/WorkingFrameFileProvider", "work file");
            throw new FileNotFoundException("can't create work file: " + uri.toString());
        }
        try {
            FileOutputStream fout = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting, and JPEG is written whatever format the
            // source image has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            IO.close(fout);
        } finally {
            // Memory is released whether the write succeeded or threw.
            Graphics.releaseMemory();
        }

        return null;
    }

}
