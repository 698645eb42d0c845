/*
 * Extracts a zip archive stored as an Android raw resource into a directory on disk. unzipRaw
 * opens the resource as a ZipInputStream, walks its entries and copies each new file through
 * saveStream, while closeQuietly releases streams. Errors are printed rather than thrown, so a
 * partial extraction can be left behind.
 */
package com.ss.android.medialib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipHelper {
    private static int BUFFER = 2048;

    public ZipHelper() {
    }

    public void unzipRaw(Context context, @RawRes int res, String outputDirectory) {
        ZipInputStream zipIn = null;
        ZipEntry entry = null;
        File file = null;
        File dir = null;
        // Does nothing for a null context, a zero resource id or an empty directory.
        if (context != null && res != 0 && !TextUtils.isEmpty(outputDirectory)) {
            file = new File(outputDirectory);
            dir = file;
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }

            byte[] buffer;
            try {
                zipIn = this.getZipInputStreamByRes(context, res);
                if (zipIn != null) {
                    while ((entry = zipIn.getNextEntry()) != null) {
                        // Names are lowercased and appended with no separator, so the directory
                        // needs a trailing one: "out/" plus "A/b.txt" gives "out/a/b.txt".
                        String filename = outputDirectory + entry.getName().toLowerCase();
                        file = new File(filename);
                        // Existing files and directories are skipped, so a second run never
                        // overwrites earlier output.
                        if (!file.exists()) {
                            if (entry.isDirectory()) {
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                            } else {
                                buffer = new byte[BUFFER];
                                this.saveStream(zipIn, file, buffer);
                            }
                        }
                    }

                    zipIn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.closeQuietly(new Closeable[]{zipIn});
            }
        }

    }

    /**
     * Returns null only when the context has no Resources; a missing resource id makes
     * openRawResource throw, which unzipRaw catches.
     */
    @Nullable
    private ZipInputStream getZipInputStreamByRes(Context context, @RawRes int res) {
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                InputStream aRawResource = resources.openRawResource(res);
                return new ZipInputStream(aRawResource);
            }
        }

        return null;
    }

    private void saveStream(ZipInputStream zipIn, File outputFile, byte[] buffer) {
        FileOutputStream fout = null;
        BufferedOutputStream bufferout = null;

        try {
            int length = 0;
            fout = new FileOutputStream(outputFile);
            bufferout = new BufferedOutputStream(fout, BUFFER);

            // Read returns -1 at the end of the current entry, not of the archive.
            while ((length = zipIn.read(buffer, 0, BUFFER)) != -1) {
                bufferout.write(buffer, 0, length);
            }

            bufferout.flush();
        } catch (IOException e) {
            e.printStackTrace();
            this.closeQuietly(new Closeable[]{fout, bufferout});
            outputFile.delete();
        } finally {
            this.closeQuietly(new Closeable[]{fout, bufferout});
        }

    }

    /**
     * Null elements are skipped and each close error is printed, so one failing stream does not
     * stop the rest.
     */
    private void closeQuietly(Closeable... closeables) {
        if (closeables != null && closeables.length > 0) {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
