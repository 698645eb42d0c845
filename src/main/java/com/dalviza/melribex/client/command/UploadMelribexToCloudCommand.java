/*
 * Uploads a local melribex's cover image and then its rendered video as two child
 * UploadToS3Command runs on the current thread's looper, then saves its metadata to the server.
 * Child callbacks forward progress as codes 100 and 300, keep each upload id in an AtomicReference
 * and keep any reported error in one shared reference; a recorded error makes the command throw,
 * so the save runs only after neither upload reported one. The save body carries both upload ids
 * with caption, music, watermark and one moment per frame. It is PUT when the melribex is already
 * in the cloud and POSTed otherwise, and its parsed result goes to MelribexEvents and callback
 * 500.
 */
package com.dalviza.melribex.client.command;

import android.annotation.SuppressLint;
import android.os.Looper;

import com.dalviza.melribex.client.UploadCredentials;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.http.UnExpectedStatusCodeWithMessageException;
import com.dalviza.melribex.model.Clip;
import com.dalviza.melribex.model.CloudMelribex;
import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.model.PhotoInfo;
import com.dalviza.melribex.model.VideoInfo;
import com.dalviza.melribex.model.cloud.FullyPopulatedMelribex;
import com.dalviza.melribex.model.cloud.Parser;
import com.dalviza.melribex.renderer.AVProfile;
import com.dalviza.melribex.util.Dates;
import com.dalviza.melribex.util.MelribexEvents;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Strings;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Upload a local Melribex to the cloud (using S3) and create/update the
 * corresponding CloudMelribex on the server.
 * 
 */
public class UploadMelribexToCloudCommand extends AbstractPlatformHttpCommand<UploadMelribexToCloudCommand, UploadMelribexToCloudCommand.Callbacks> {

    /**
     * Supplied only by the one-argument constructor; the cover URI, the render file and every
     * saved field come from it.
     */
    private LocalMelribex melribex;

	public UploadMelribexToCloudCommand() {
		callbacks = new Callbacks();
	}

	public UploadMelribexToCloudCommand(LocalMelribex melribex) {
		this.melribex = melribex;
	}

	@Override
    @SuppressLint("DefaultLocale")
	protected final void executeCommand(HttpClient client) throws HttpException, IOException {
        // First we upload files to S3...
        final AVProfile profile = AVProfile.get();

        // Holds the first upload's error and is reused by the video upload; null means no error
        // was reported.
        final AtomicReference<Throwable> coverError = new AtomicReference<Throwable>();
        final AtomicReference<String> coverUploadId = new AtomicReference<String>();
        
        final UploadToS3Command coverUpload = new UploadToS3Command("image/jpeg", "cover.jpg", melribex.getCoverUri(Integer.MAX_VALUE)).self();
        // Child uploads report on this thread's looper (prepared if missing), as in
        // ModifyUserCommand, so their callbacks have run when execute returns.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        coverUpload.initHandler(Looper.myLooper());
        coverUpload.callbacks = new UploadToS3Command.Callbacks() {
            @Override public void onUploadProgress(final long bytes, final long total) {
                // Zero-byte progress reports are not forwarded.
                if (bytes > 0) {
                    UploadMelribexToCloudCommand.this.dispatchCallback(100, bytes, total);
                }
            }
            @Override public void onCredentials(final UploadCredentials credentials) {
                // Kept so it can be sent as "coverUploadId" in the save body.
                coverUploadId.set(credentials.uploadId);
            }
            @Override public void onUploaded(final String url) {
                // A completed upload clears any error recorded earlier.
                coverError.set(null);
            }
            @Override public void handleError(Throwable th) {
                coverError.set(th);
            }
        };
        coverUpload.execute(client);

        // On success, callback 200 reports the cover step; otherwise the recorded error is wrapped
        // in HttpException and the video upload never starts.
        if (coverError.get() == null) {
            dispatchCallback(200, melribex);
        } else {
            throw new HttpException(coverError.get());
        }

        final AtomicReference<String> videoUploadId = new AtomicReference<String>();
        
        // The video is the melribex's final render file, sent with the content type of the current
        // AVProfile.
        final UploadToS3Command videoUpload = new UploadToS3Command(profile.getContentType(), melribex.finalRenderFile).self();
        // Reuses the looper prepared for the cover upload.
        videoUpload.initHandler(Looper.myLooper());
        videoUpload.callbacks = new UploadToS3Command.Callbacks() {
            @Override public void onUploadProgress(final long bytes, final long total) {
                if (bytes > 0) {
                    UploadMelribexToCloudCommand.this.dispatchCallback(300, bytes, total);
                }
            }
            @Override public void onCredentials(final UploadCredentials credentials) {
                videoUploadId.set(credentials.uploadId);
            }
            @Override public void onUploaded(final String url) {
                // The same error reference serves both uploads; the cover step left it null, so
                // any value now came from the video upload.
                coverError.set(null);
            }
            @Override public void handleError(Throwable th) {
                coverError.set(th);
            }
        };
        videoUpload.execute(client);

        // Callback 400 marks the video as done; an error again becomes HttpException, and nothing
        // is saved.
        if (coverError.get() == null) {
            dispatchCallback(400, melribex);
        } else {
            throw new HttpException(coverError.get());
        }

        // Then we build the JSON doc to save the melribex...
        final ObjectNode flipJson = Json.newObjectNode();

        // The two upload ids tie the saved melribex to the files just uploaded.
        flipJson.put("videoUploadId", videoUploadId.get());
        flipJson.put("coverUploadId", coverUploadId.get());
        flipJson.put("clientDateCreated", melribex.getCreatedTime());
        flipJson.put("narration", false);
        flipJson.put("caption", melribex.caption.getText());
        flipJson.put("status", melribex.status);
        flipJson.put("playPreviews", melribex.playPreviews);

        // filterName is left out when empty, and autotime is sent as the enum constant's name only
        // when one is set.
        if (!Strings.isEmpty(melribex.filterName))
            flipJson.put("filterName", melribex.filterName);

        if (melribex.hasAutoTime())
            flipJson.put("autotime", melribex.autoTime.name());

        // Music details go in a nested "music" object only when the melribex has audio.
        if (melribex.hasAudio()) {
            final ObjectNode audio = Json.newObjectNode();
            audio.put("trackTitle", melribex.audioInfo.title);
            audio.put("artistName", melribex.audioInfo.artistName);
            audio.put("albumTitle", melribex.audioInfo.albumName);
            audio.put("offset", melribex.audioInfo.offset);
            audio.put("sourceID", melribex.audioInfo.categoryId);
            flipJson.put("music", audio);
        }

        // The title and the watermark object are sent only when present.
        if (melribex.hasTitle())
            flipJson.put("title", melribex.title.text);

        if (melribex.hasWatermark()) {
            final ObjectNode wm = Json.newObjectNode();
            wm.put("text", melribex.watermark.text);
            wm.put("color", melribex.watermark.getColorAsRGB());
            wm.put("fontName", melribex.watermark.fontName);
            flipJson.put("watermark", wm);
        }

        // The moments array is attached before it is filled; Jackson stores the node itself, so
        // frames added afterwards still appear in the body.
        final ArrayNode momentsJson = Json.getMapper().createArrayNode();
        flipJson.put("moments", momentsJson);
        // One moment per frame, in frame order, each with its duration in milliseconds.
        for (final FrameData frame : melribex.frames) {
            final ObjectNode frameJson = Json.newObjectNode();
            frameJson.put("duration", frame.getDurationMillis());
            // The original dimensions, a positive dateTaken and a location are each added only
            // when present, and a location needs both coordinates.
            if (frame.info.height != null) frameJson.put("originalHeight", frame.info.height);
            if (frame.info.width != null)  frameJson.put("originalWidth", frame.info.width);
            if ((frame.info.dateTaken != null) && (frame.info.dateTaken > 0))
                frameJson.put("dateTaken", Dates.fromMillis(frame.info.dateTaken).getTime());

            if ((frame.info.latitude != null) && (frame.info.longitude != null)) {
                final ObjectNode location = Json.newObjectNode();
                location.put("lat", frame.info.latitude);
                location.put("lon", frame.info.longitude);
                frameJson.put("location", location);
            }

            // Frames that are neither photo nor video get no "type" and no clips.
            if (frame.info.is(PhotoInfo.class)) {
                frameJson.put("type", "PHOTO");
            } else if (frame.info.is(VideoInfo.class)) {
                frameJson.put("type", "VIDEO");

                final ArrayNode clipsJson = Json.getMapper().createArrayNode();
                // Each clip of a video frame becomes one object holding its start.
                for (final Clip c : VideoInfo.class.cast(frame.info).clips) {
                    final ObjectNode clipJson = Json.newObjectNode();
                    clipJson.put("start", c.getStart());
                    clipJson.put("length", 1);
                    clipsJson.add(clipJson);
                }

                frameJson.put("clips", clipsJson);
            }

            momentsJson.add(frameJson);
        }

        // Update, or insert if we don't yet have an ID..
        final Request request = (melribex.isInCloud() ?
            put(
                resolveUrl("/v2/flipagrams/" + melribex.cloudId)
            ) :
            post( 
                resolveUrl("/v2/flipagrams")
            )).setBody(Json.toJson(flipJson));
        // The body is the JSON text of flipJson, sent as application/json to the update or create
        // path chosen above.
        request.contentType = "application/json";
        final Response response = send(request);

        // Data is parsed before the status check so that a failing reply's error lists can be
        // read.
        final JsonNode root = parseData(response);

        // For example, globalErrors {"g":["Bad"]} and fieldErrors {"caption":["Too long"]} give
        // the message "Bad\nToo long", since trim drops the final newline.
        if (response.isSuccessful() == false) {
            final StringBuilder sb = new StringBuilder();
            appendErrors(sb, root.get("globalErrors"));
            appendErrors(sb, root.get("fieldErrors"));
            throw new UnExpectedStatusCodeWithMessageException(response, sb.toString().trim());
        }

        // The saved melribex is read from the "melribex" field of the reply data.
        final FullyPopulatedMelribex f = Parser.parseMelribex(root.get("melribex"));
        final CloudMelribex result = new CloudMelribex(f);
        // Listeners on MelribexEvents are told first, then callback 500 delivers the same object.
        MelribexEvents.postUpdated(result);
        dispatchCallback(500, result);
    }

    /**
     * A missing node adds nothing; otherwise every field is treated as an array of messages, and
     * each message is appended with a trailing newline.
     */
    private static void appendErrors(final StringBuilder sb, final JsonNode errors) {
        if (errors == null) {
            return;
        }
        for (final Iterator<String> iter = errors.fieldNames(); iter.hasNext();) {
            final JsonNode messages = errors.get(iter.next());
            for (int i=0; i<messages.size(); i++)
                sb.append(messages.get(i).asText()).append("\n");
        }
    }

	public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {

        @Override
        protected final String getCommandName() {
            return "SaveMelribex";
        }

        /**
         * Ids 100 and 300 carry progress, 200 and 400 follow each finished upload, and 500 carries
         * the saved melribex.
         */
        @ReflectionCallbacks.Callback(code = 100)
        public void onCoverUploadProgress(long bytesUploaded, long bytesTotal) {
        }

        @ReflectionCallbacks.Callback(code = 200)
        public void onUploadedCover(LocalMelribex melribex) {
        }

        @ReflectionCallbacks.Callback(code = 300)
        public void onVideoUploadProgress(long bytesUploaded, long bytesTotal) {
        }

        @ReflectionCallbacks.Callback(code = 400)
        public void onUploadedVideo(LocalMelribex melribex) {
        }

        /**
         * Receives the CloudMelribex built from the save reply.
         */
        @ReflectionCallbacks.Callback(code = 500)
        public void onUploaded(CloudMelribex melribex) {
        }

        @ReflectionCallbacks.Callback(code = 600)
        public void onCredentials(UploadCredentials credentials) {
        }

	}

}
