/*
 * Holds the services that the upload step functions in this package share, and builds the JSON
 * body used to create or update a melribex on the server. The constructor gets the upload service
 * from ApiServices, opens a CreationMelribexDao on the application context and reads the retry
 * limit from ABTest. ObtainCredentialsFunc, UploadToS3Func and SaveMelribexFunc read these
 * package-private fields directly through the instance they are given. buildMelribexJson is static
 * and keeps no state: it copies a CreationMelribex into a fresh ObjectNode with top-level
 * metadata, a tags array, optional name fields, an optional music object and one entry per moment.
 */
package com.dalviza.melribex.api.creation;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.ApiServices;
import com.dalviza.melribex.api.contacts.Contact;
import com.dalviza.melribex.api.melribex.MelribexStatus;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Strings;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CreationMelribexUploadApi extends AbstractApi {
    private final String logTag = "fg/CreationFgUploadApi";
    CreationUploadService uploadService;
    CreationMelribexDao melribexDao;

    /**
     * Read once in the constructor, so a later change in ABTest does not reach an existing
     * instance; credentials requests use twice this value, while the S3 upload and the save use it
     * as is.
     */
    int retryLimit;

    public CreationMelribexUploadApi() {
        this.uploadService = ApiServices.getService(CreationUploadService.class);
        this.melribexDao = new CreationMelribexDao(MelribexApplication.getAppContext());
        this.retryLimit = ABTest.getUploadS3RetryCount();
    }


    /**
     * Builds the body sent when creating or updating a melribex. Optional fields are left out
     * rather than sent empty. Tags list contacts first, then users.
     */
    static ObjectNode buildMelribexJson(String uploadId, MelribexStatus status, CreationMelribex melribex) {
        ObjectNode melribexJson = Json.getMapper().createObjectNode();
        melribexJson.put("videoUploadId", uploadId);
        melribexJson.put("clientDateCreated", melribex.getTimeCreated());
        // narration is always sent as false; nothing on the melribex feeds it.
        melribexJson.put("narration", false);
        melribexJson.put("caption", melribex.getCaption().getText());
        // The status goes out as the enum constant's name, so renaming a MelribexStatus constant
        // changes the value sent.
        melribexJson.put("status", status.name());
        melribexJson.put("coverOffset", melribex.getCoverOffset());
        melribexJson.put("originalVideoWidth", melribex.getDimension().outputWidth);
        melribexJson.put("originalVideoHeight", melribex.getDimension().outputHeight);
        // The cover dimensions are filled from the same output dimension as the video, so all four
        // size fields always match.
        melribexJson.put("originalCoverWidth", melribex.getDimension().outputWidth);
        melribexJson.put("originalCoverHeight", melribex.getDimension().outputHeight);
        melribexJson.put("duration", CreationFlipagrams.totalDurationMillis(melribex));

        ArrayNode tagsJson = Json.getMapper().createArrayNode();
        for (Contact contact : melribex.getContactTags()) {
            ObjectNode contactTagJson = Json.getMapper().createObjectNode();
            contactTagJson.put("type", "CONTACT");
            contactTagJson.put("text", contact.getDisplayName());
            contactTagJson.put("phone", contact.getPhoneNumber());
            tagsJson.add(contactTagJson);
        }
        for (User user : melribex.getUserTags()) {
            ObjectNode userTagJson = Json.getMapper().createObjectNode();
            userTagJson.put("type", "USER");
            userTagJson.put("text", Users.getDisplayName(user));
            userTagJson.put("userId", user.getId());
            tagsJson.add(userTagJson);
        }

        melribexJson.set("tags", tagsJson);

        if (!Strings.isEmpty(CreationFlipagrams.basicFilterName(melribex))) {
            melribexJson.put("filterName", CreationFlipagrams.basicFilterName(melribex));
        }

        if (!Strings.isEmpty(CreationFlipagrams.vibeFilterName(melribex))) {
            melribexJson.put("vibeName", CreationFlipagrams.vibeFilterName(melribex));
        }

        if (!Strings.isEmpty(melribex.getPrefabName())) {
            melribexJson.put("prefabName", melribex.getPrefabName());
        }

        // The music object is added only when the melribex has audio.
        if (melribex.hasAudio()) {
            ObjectNode musicJson = Json.getMapper().createObjectNode();
            musicJson.put("trackTitle", melribex.getAudioInfo().title);
            musicJson.put("artistName", melribex.getAudioInfo().artistName);
            musicJson.put("albumTitle", melribex.getAudioInfo().albumName);
            musicJson.put("offset", melribex.getAudioInfo().offset);
            musicJson.put("sourceID", melribex.getAudioInfo().trackId);
            melribexJson.set("music", musicJson);
        }

        // Moments are written in getMoments order, one object each.
        ArrayNode momentsJson = Json.getMapper().createArrayNode();
        for (CreationMoment moment : melribex.getMoments()) {
            ObjectNode momentJson = Json.getMapper().createObjectNode();
            momentJson.put("duration", moment.getDurationMillis());
            momentJson.put("originalHeight", moment.getIntrinsicHeight());
            momentJson.put("originalWidth", moment.getIntrinsicWidth());
            momentJson.put("dateTaken", moment.getMediaItem().getDateTaken());
            momentJson.put("source", moment.getMediaItem().getProviderSourceName());

            // A moment whose media item is neither photo nor video gets no type key and no clips
            // array, while its other keys are still written.
            if (moment.getMediaItem().isPhoto()) {
                momentJson.put("type", "PHOTO");
            } else if (moment.getMediaItem().isVideo()) {
                momentJson.put("type", "VIDEO");
                ArrayNode clipsJson = Json.getMapper().createArrayNode();
                for (Clip clip : moment.getMediaItem().getClips()) {
                    ObjectNode clipJson = Json.getMapper().createObjectNode();
                    clipJson.put("start", clip.getStart());
                    // Only the start comes from each clip; every length is the constant
                    // DEFAULT_CLIP_LENGTH_MILLIS, so a video with two clips starting at 0 and 5000
                    // yields two entries of equal length.
                    clipJson.put("length", Clip.DEFAULT_CLIP_LENGTH_MILLIS);
                    clipsJson.add(clipJson);
                }
                momentJson.set("clips", clipsJson);
            }
            // Unlike the filter, vibe and prefab names, faceFilterName has no empty check and is
            // written for every moment; Jackson stores a null String as JSON null.
            momentJson.put("faceFilterName", moment.getFaceFilterUsed());
            momentsJson.add(momentJson);
        }
        melribexJson.set("moments", momentsJson);

        return melribexJson;
    }
}
