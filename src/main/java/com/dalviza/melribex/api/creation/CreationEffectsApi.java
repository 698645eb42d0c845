/*
 * Wraps the Retrofit service for effects downloads and writes a downloaded license body to local
 * storage. The constructor fetches the service from ApiServices. LicenseDownloadOnSubscribe uses
 * that field to start the request, then hands the response body to saveLicenseFile. That method
 * streams the body to SenseME.lic under the FileUtils storage sub path and reports the outcome as
 * a boolean.
 */
package com.dalviza.melribex.api.creation;

import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.ApiServices;
import com.dalviza.melribex.creation.camera.EffectsSDK.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class CreationEffectsApi extends AbstractApi {
    private final String logTag = "fg/" + CreationEffectsApi.class.getSimpleName();

    /**
     * Package-private so LicenseDownloadOnSubscribe, in the same package, can call the service
     * directly.
     */
    CreationEffectsService service;
    public CreationEffectsApi() {
        service = ApiServices.getService(CreationEffectsService.class);
    }

    /**
     * Copies the body in 4096-byte chunks until read returns -1, then closes both streams. An
     * IOException while copying closes whatever was opened and returns false. An IOException
     * thrown while closing is caught by the outer handler and also yields false.
     */
    static boolean saveLicenseFile(ResponseBody responseBody) {
        boolean saved;
        try {
            InputStream inputStream = null;
            // saved starts true and is cleared only by the outer catch, so a normal finish returns
            // true.
            saved = true;

            String licenseFileLocation = FileUtils.getStorageSubPath("SenseME.lic");

            File outputFile = new File(licenseFileLocation);
            OutputStream output = null;

            try {
                byte[] fileReader = new byte[4096];

                // OkHttp reports -1 here when the length is unknown; the value is only used for
                // progress text, never to stop the loop.
                long fileSize = responseBody.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = responseBody.byteStream();
                // Opening the output stream creates or truncates the file, so a failed download
                // can leave a partial or empty license behind.
                output = new FileOutputStream(outputFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    output.write(fileReader, 0, read);

                    fileSizeDownloaded += read;
                    new StringBuilder("file download: ").append(fileSizeDownloaded).append(" of ").append(fileSize);
                }
                output.flush();
            } catch (IOException e) {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (output != null) {
                    output.close();
                }
                return false;
            } catch (Throwable e) {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (output != null) {
                    output.close();
                }
                return saved;
            }

            // This close path runs only after a complete copy; the catch blocks close the streams
            // themselves before returning.
            if (inputStream != null) {
                inputStream.close();
            }
            // output is non-null here because reaching this line means the FileOutputStream was
            // constructed.
            output.close();
        } catch (IOException e) {
            saved = false;
        }
        return saved;
    }
}
