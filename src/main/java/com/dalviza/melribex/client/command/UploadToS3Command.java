/*
 * Uploads a local file or a content-resolver Uri to S3, using temporary credentials issued by the
 * platform. Each pass of executeCommand requests fresh upload credentials for fileName and reports
 * them through callback 100. uploadToS3 then signs and sends a PUT of the whole content,
 * throttling progress into callback 200. A 403 carrying a Date header makes uploadToS3 store the
 * clock offset via Prefs and return false, so the loop fetches new credentials and signs again
 * with the corrected time. Callback 300 with the upload URL fires once the PUT succeeds.
 */
package com.dalviza.melribex.client.command;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.client.UploadCredentials;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.Pairs;
import com.dalviza.melribex.http.ProgressListener;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.RequestBody;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.http.UnExpectedStatusCodeException;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Strings;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class UploadToS3Command extends AbstractPlatformHttpCommand<UploadToS3Command, UploadToS3Command.Callbacks> {

    /**
     * Used both to format the signed Date header and to parse the server's Date header. It is
     * fixed to GMT and the US locale so day names, month names and zone read the same on any
     * device.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private String contentType;

    private Uri uri;

    private String fileName;

    private File file;

    /**
     * Counts skew retries across loop passes; every call to uploadToS3 on this instance shares it.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * Each constructor assigns only one of file and uri; openFileDescriptor reads from file when
     * it is non-null and otherwise from uri.
     */
    private UploadToS3Command(String contentType, String fileName, File file) {
        this.contentType = contentType;
        this.fileName = fileName;
        this.file = file;
        this.callbacks = new Callbacks();
    }

    /**
     * Uploads the content behind uri, read through the content resolver, under fileName.
     */
    public UploadToS3Command(String contentType, String fileName, Uri uri) {
        this.contentType = contentType;
        this.fileName = fileName;
        this.uri = uri;
        this.callbacks = new Callbacks();
    }

    /**
     * Uses the file's own name as the name sent when requesting upload credentials.
     */
    public UploadToS3Command(String contentType, File file) {
        this(contentType, file.getName(), file);
    }

    @Override
    protected final void executeCommand(HttpClient httpClient) throws HttpException, IOException {

        // Declared outside the retry loop, so after a retry, progress callbacks resume only once
        // the new upload passes the furthest 2 KiB chunk already reported.
        final AtomicLong lastChunk = new AtomicLong(0);
      boolean uploaded = false;
      while(!uploaded) {
        Response response = send(get(resolveUrl("/v2/vfs/upload-credentials")).addParam("fileName", fileName));
        checkSuccessful(response);
        JsonNode data = parseData(response);
        UploadCredentials credentials = new UploadCredentials();
        credentials.bucketName = data.get("bucketName").asText();
        credentials.uploadId = data.get("uploadId").asText();
        credentials.uploadUrl = data.get("uploadUrl").asText();
        credentials.accessKey = data.get("uploadCredentials").get("accessKey").asText();
        credentials.secretAccessKey = data.get("uploadCredentials").get("secretAccessKey").asText();
        credentials.sessionToken = data.get("uploadCredentials").get("sessionToken").asText();
        dispatchCallback(100, credentials);

          uploaded = uploadToS3(credentials, new ProgressListener() {
                @Override
                public void onProgress(long written, long contentLength) {
                    // Progress is bucketed into 2048-byte chunks: written 5000 gives chunk 2. The
                    // callback fires only when the chunk number rises, so at most once per 2048
                    // bytes.
                    long currentChunk = written / (2 * 1024);
                    if (currentChunk > lastChunk.get()) {
                        lastChunk.set(currentChunk);
                        dispatchCallback(200, written, contentLength);

                    }
                }
            });
          
        if(uploaded) {
          dispatchCallback(300, credentials.uploadUrl);
        }
      }

    }

    /**
     * The content-resolver branch opens with mode "r", matching the read-only mode used for a
     * plain file.
     */
    private ParcelFileDescriptor openFileDescriptor() throws IOException {
        return (file != null)
                ? ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
                : MelribexApplication.getAppContext().getContentResolver().openFileDescriptor(uri, "r");
    }

    /**
     * Opens a second descriptor only to read the size and closes it before returning; getStatSize
     * reports -1 when the size is unknown.
     */
    private long getFileSize() throws IOException {
        ParcelFileDescriptor fd = openFileDescriptor();
        try {
            return fd.getStatSize();
        }finally {
            IO.closeQuietly(fd);
        }
    }

    /**
     * @return true if the file was uploaded | false if the file
     * wasn't uploaded due to time skew and the upload should be retried
     */
    @SuppressLint("LongLogTag")
	private boolean uploadToS3(UploadCredentials credentials, ProgressListener progressListener)  throws HttpException, IOException {
        // The stored skew is server time minus device time, saved after an earlier 403. Adding it
        // makes the signed Date follow the server's clock; a skew of 30000 ms moves 12:00:00 to
        // 12:00:30.
        long timeSkew = Prefs.getTimeSkew();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(System.currentTimeMillis() + timeSkew);
        String date = dateFormat.format(calendar.getTime());

        StringBuilder toSign = new StringBuilder();
        // Lines follow the S3 string-to-sign layout: verb, empty Content-MD5, Content-Type, Date,
        // the x-amz-security-token header, then the resource path from bucketName and
        // uploadId. Any header below that differs from these values makes the signature
        // fail.
        toSign.append("PUT\n")
                .append("\n")
                .append(contentType).append("\n")
                .append(date).append("\n")
                .append("x-amz-security-token:")
                .append(credentials.sessionToken).append("\n")
        .append("/")
        .append(credentials.bucketName).append("/")
        .append(credentials.uploadId);

        // Strings.hmacSha1 gets the string-to-sign bytes and the secret access key. Its result is
        // Base64-encoded without line wrapping so the signature fits on one header line.
        byte[] bytes = Strings.hmacSha1(toSign.toString().getBytes(), credentials.secretAccessKey);
        String signature = Base64.encodeToString(bytes, Base64.NO_WRAP);

        String auth = "AWS " + credentials.accessKey + ":" + signature;

        // Opened before the try so the outer finally closes it whether the PUT succeeds, returns
        // false or throws.
        ParcelFileDescriptor.AutoCloseInputStream instream = new ParcelFileDescriptor.AutoCloseInputStream(openFileDescriptor());

        try {
            Response response = null;
            try {
                Request request = put(credentials.uploadUrl);
                request.contentType = contentType;
                // Date and x-amz-security-token must carry exactly the values signed above, or S3
                // rejects the signature.
                request = request
                        .addHeader("Host", Uri.parse(credentials.uploadUrl).getHost())
                    .addHeader("Date", date)
                    .addHeader("x-amz-security-token", credentials.sessionToken)
                    .addHeader("Authorization", auth);
                request.contentType = contentType;
                request.uploadListener = progressListener;
                long contentLength = getFileSize();
                // A known size gives a body with a fixed length; a size of zero or -1 for unknown
                // falls back to the constructor without a length.
                if (contentLength > 0) {
                    request.body = new RequestBody.StreamRequestBody(request.streaming, instream, contentLength);
                } else {
                    request.body = new RequestBody.StreamRequestBody(request.streaming, instream);
                }
                response = send(request);
                checkSuccessful(response);
            } catch (UnExpectedStatusCodeException ex) {

                // response stays null when send itself threw, and then no body is logged.
                if(response != null) {
                    String msg = "";
                    InputStream in = response.getContent();
                    try {
                        msg = new String(IO.readFully(in));
                    } catch (Exception e) {
                        msg = "Error reading body: " + e.getMessage();
                    } finally {
                        IO.closeQuietly(in);
                    }
                    Log.w("Fg/UploadToS3Command", "HTTP Status Code: " + ex.code + " returned with body " + msg);
                }

                if(ex.code != 403) {
                    throw ex;
                }

                Log.w("Fg/UploadToS3Command", "Device time too skewed for S3, saving obtained offset");

                List<Pairs.Pair> headers = ex.response.getHeaders().find("Date");
                // The skew path runs only when the 403 carries a Date header. retryCount reaches 1
                // and then 2 on the first two such 403s, allowing two retries; the third rethrows.
                if(headers.size() >= 1 && retryCount.incrementAndGet() < 3) {
                    try {
                        Date parsed = dateFormat.parse(headers.get(0).value);
                        // The offset is positive when the device clock is behind the server's.
                        long offset = parsed.getTime() - System.currentTimeMillis();
                        Prefs.setTimeSkew(offset);
                        Log.d("Fg/UploadToS3Command", "Retrying S3 request with time: " + date);
                        return false;
                    } catch (ParseException e) {
                        // A Date header that does not match dateFormat ends the upload with an
                        // HttpException instead of a retry.
                        throw new HttpException("Unable to parse date from server", e);
                    }
                }
                throw ex;
            }
            return true;
        } finally {
            IO.closeQuietly(instream);
        }
    }

    /**
     * Codes 100 and 200 can fire several times per command: credentials once per loop pass,
     * progress once per chunk step.
     */
    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {

        @ReflectionCallbacks.Callback(code = 100)
        public void onCredentials(UploadCredentials credentials) {
        }

        @ReflectionCallbacks.Callback(code = 200)
        public void onUploadProgress(long written, long contentLength) {

        }

        @ReflectionCallbacks.Callback(code = 300)
        public void onUploaded(String url) {
        }

    }


}
