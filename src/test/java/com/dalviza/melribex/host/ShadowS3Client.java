package com.dalviza.melribex.host;

import com.amazonaws.AmazonClientException;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.dalviza.melribex.util.Prefs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * The S3 boundary: the app's S3 client names a fixed cloud host, so in a test an object upload goes
 * to the local test server instead, as "PUT /s3/{bucket}/{key}" with the file's bytes, and the
 * request's progress listener hears what the SDK would report (bytes sent, then completed or
 * failed). Needs {@code instrumentedPackages = "com.amazonaws.services.s3"}.
 */
@Implements(className = "com.amazonaws.services.s3.AmazonS3Client", isInAndroidSdk = false)
public class ShadowS3Client {

    @Implementation
    protected PutObjectResult putObject(PutObjectRequest request) {
        ProgressListener listener = request.getGeneralProgressListener();
        try {
            byte[] body = Files.readAllBytes(request.getFile().toPath());
            HttpURLConnection connection = (HttpURLConnection) new URL(Prefs.getPlatformBaseUrl()
                    + "/s3/" + request.getBucketName() + "/" + request.getKey()).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            if (request.getMetadata() != null && request.getMetadata().getContentType() != null) {
                connection.setRequestProperty("Content-Type", request.getMetadata().getContentType());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code / 100 != 2) {
                listener.progressChanged(new ProgressEvent(ProgressEvent.FAILED_EVENT_CODE, 0));
                throw new AmazonClientException("S3 answered " + code);
            }
            listener.progressChanged(new ProgressEvent(body.length));
            listener.progressChanged(new ProgressEvent(ProgressEvent.COMPLETED_EVENT_CODE, 0));
            return new PutObjectResult();
        } catch (IOException e) {
            throw new AmazonClientException("Unable to upload", e);
        }
    }
}
