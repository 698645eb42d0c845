/*
 * Converts database rows to model objects and model objects back to rows, for melribexes and their
 * frames. fromCursor and frameDataFromCursor each read the cursor's current row by column name and
 * decode the JSON columns through the SQL helpers. The toContentValues overloads do the reverse:
 * nested objects become JSON strings, and files and URIs become paths and strings. Readers and
 * writers share the same column names, so a renamed column must change on both sides. The melribex
 * writer also stamps timestamps and a version signature, and one frame overload adds a version
 * that depends on the parent melribex.
 */
package com.dalviza.melribex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.RectF;

import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.model.AutoTime;
import com.dalviza.melribex.model.Clip;
import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.FrameInfo;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.model.TextInfo;
import com.dalviza.melribex.model.VideoInfo;
import com.dalviza.melribex.util.AudioInfo;
import com.dalviza.melribex.util.Dates;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.SQL;
import com.dalviza.melribex.util.Strings;

import java.util.ArrayList;

public class DBMapper {

    /**
     * Reads only the row the cursor is already positioned on. It does not move the cursor.
     */
    public static LocalMelribex fromCursor(Cursor c) {
        LocalMelribex fd = new LocalMelribex();
        fd.id = SQL.getLong(c, "_id");
        fd.editingId = SQL.getLong(c, "editing_id");
        fd.setCreatedTime(SQL.getLong(c, "created_ts"));
        fd.setUpdatedTime(SQL.getLong(c, "updated_ts"));
        fd.cloudId = SQL.getString(c, "cloud_id");
        // Enums are read back by constant name, matching the name() calls in the writer, so
        // renaming a constant makes older rows unreadable.
        fd.autoTime = SQL.getEnum(c, AutoTime.class, "auto_time");
        fd.finalRenderFile = SQL.getFile(c, "final_render_file");
        fd.coverImageFile = SQL.getFile(c, "cover_image_file");
        fd.state = SQL.getInt(c, "state");
        fd.watermark = SQL.getJson(c, "watermark_obj", TextInfo.class);
        fd.title = SQL.getJson(c, "title_obj", TextInfo.class);
        fd.webUri = SQL.getUri(c, "url");
        fd.shortUrl = SQL.getUri(c, "short_url");
        fd.audioInfo = SQL.getJson(c, "audio_info_obj", AudioInfo.class);
        fd.shareCount = SQL.getInt(c, "share_count");
        fd.filterName = SQL.getString(c, "filter_name");
        // A missing upload state reads as NOT_UPLOADED, the same value the writer stores when the
        // field is null.
        fd.uploadState = SQL.getEnum(c, LocalMelribex.UploadState.class, "upload_state", LocalMelribex.UploadState.NOT_UPLOADED);
        fd.working = SQL.getOrDefault(c, "is_working", false);
        fd.videoUri = SQL.getUri(c, "video_url");
        fd.coverImageUri = SQL.getUri(c, "cover_url");
        fd.status = SQL.getString(c, "status");
        fd.playPreviews = SQL.getOrDefault(c, "play_previews", 0);
        fd.isMusicCam = SQL.getOrDefault(c, "is_music_cam", false);
        // Only the plain text of the caption is stored. An empty column leaves caption null
        // instead of an empty RichText.
        String text = SQL.getString(c, "caption");
        if (!Strings.isEmpty(text)) {
            fd.caption = new RichText();
            fd.caption.setText(text);
        }

        return fd;
    }

    public static FrameData frameDataFromCursor(Cursor c) {
        // photo_info must decode to a non-null FrameInfo, because fi.is is called on it further
        // down.
        final FrameInfo fi = SQL.readJson(c, "photo_info", FrameInfo.class);
        FrameData frameData = new FrameData(SQL.getLong(c, "melribex_id"), SQL.getInt(c, "position"), fi);
        frameData.id = SQL.getString(c, "_id");
        frameData.rotation = SQL.getFloat(c, "rotation_deg");
        frameData.crop = SQL.readJson(c, "crop", RectF.class);
        // A missing duration defaults to 1000 ms, and any stored value below
        // LocalMelribex.MINIMUM_FRAME_DURATION_MILLIS is raised to that minimum.
        frameData.setDurationMillis(Math.max(SQL.getOrDefault(c, "duration_millis", 1000L), LocalMelribex.MINIMUM_FRAME_DURATION_MILLIS));
        frameData.texts = SQL.getJsonList(c, "text_objs", TextInfo.class, new ArrayList<>());
        // clip_objs is read only for video frames, mirroring the writer, which stores it only for
        // video frames.
        if (fi.is(VideoInfo.class)) {
            VideoInfo vi = VideoInfo.class.cast(frameData.info);
            vi.clips = SQL.getJsonList(c, "clip_objs", Clip.class, new ArrayList<>());
        }
        // Stored as an integer, so any nonzero value reads as true. A missing column defaults to
        // 1, which reads as true.
        frameData.mixAudio = SQL.getOrDefault(c, "mix_audio", 1) != 0;
        return frameData;
    }

    public static ContentValues toContentValues(LocalMelribex melribex) {
        // Mutates the passed melribex: created time is set once if still zero, and updated time
        // is refreshed on every call.
        if (melribex.getCreatedTime() == 0L) {
            melribex.setCreatedTime(Dates.now().getTime());
        }
        melribex.setUpdatedTime(Dates.now().getTime());

        ContentValues cv = new ContentValues();
        cv.put("_id", melribex.id);
        cv.put("editing_id", melribex.editingId);
        cv.put("state", melribex.state);
        cv.put("title_obj", melribex.title != null ? Json.toJson(melribex.title) : null);
        cv.put("watermark_obj", melribex.watermark != null ? Json.toJson(melribex.watermark) : null);
        cv.put("auto_time", melribex.hasAutoTime() ? melribex.autoTime.name() : null);
        cv.put("audio_info_obj", melribex.hasAudio() ? Json.toJson(melribex.audioInfo) : null);
        cv.put("final_render_file", melribex.finalRenderFile != null ? melribex.finalRenderFile.getAbsolutePath() : null);
        cv.put("cover_image_file", melribex.coverImageFile != null ? melribex.coverImageFile.getAbsolutePath() : null);
        cv.put("created_ts", melribex.getCreatedTime());
        cv.put("updated_ts", melribex.getUpdatedTime());
        cv.put("share_count", melribex.shareCount);
        cv.put("filter_name", melribex.filterName);
        cv.put("caption", melribex.caption != null ? melribex.caption.getText() : null);
        cv.put("status", melribex.status);
        cv.put("play_previews", melribex.playPreviews);
        cv.put("is_music_cam", melribex.isMusicCam);
        cv.put("cloud_id", Strings.trimToNull(melribex.cloudId));
        cv.put("url", melribex.webUri != null ? melribex.webUri.toString() : null);
        cv.put("short_url", melribex.shortUrl != null ? melribex.shortUrl.toString() : null);
        cv.put("is_working", melribex.working ? 1 : 0);
        cv.put("video_url", melribex.videoUri != null ? melribex.videoUri.toString() : null);
        cv.put("cover_url", melribex.coverImageUri != null ? melribex.coverImageUri.toString() : null);
        // The signature is computed after the timestamps above have been set, so it sees the
        // refreshed updated time.
        cv.put("version", MelribexTable.signature(melribex));
        // A null upload state is stored as NOT_UPLOADED, so this column is never written as null.
        cv.put("upload_state", melribex.uploadState != null ? melribex.uploadState.name() : LocalMelribex.UploadState.NOT_UPLOADED.name());
        return cv;
    }

    /**
     * Frame columns plus a version computed from both the melribex and the frame.
     */
    public static ContentValues toContentValues(LocalMelribex melribex, FrameData frameData) {
        ContentValues cv = toContentValues(frameData);
        cv.put("version", MelribexTable.frameSignature(melribex, frameData));
        return cv;
    }

    /**
     * Writes no version column. The two-argument overload adds one.
     */
    public static ContentValues toContentValues(FrameData frameData) {
        ContentValues cv = new ContentValues();
        cv.put("_id", frameData.id);
        cv.put("melribex_id", frameData.melribexId);
        cv.put("position", frameData.order);
        cv.put("photo_info", Json.toJson(frameData.info));
        cv.put("crop", Json.toJson(frameData.crop));
        cv.put("rotation_deg", frameData.rotation);
        cv.put("duration_millis", frameData.getDurationMillis());
        cv.put("text_objs", Json.toJson(frameData.texts));
        cv.put("mix_audio", frameData.mixAudio ? 1 : 0);
        // clip_objs is set only for video frames. For other frames the column is left out of the
        // values.
        if (frameData.info.is(VideoInfo.class)) {
            VideoInfo vi = VideoInfo.class.cast(frameData.info);
            cv.put("clip_objs", Json.toJson(vi.clips));
        }
        return cv;
    }

}
