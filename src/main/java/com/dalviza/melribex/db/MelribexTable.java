/*
 * Builds change-detection signatures for a melribex by appending its fields to a string and
 * hashing that string with IO.hash. Nested parts such as the audio info, the frame list, each
 * frame, its crop and each text are hashed on their own, and those hashes are appended to the
 * outer string in place of the raw values. StringBuilder writes a null field as the text "null",
 * so a missing value still takes its place.
 */
package com.dalviza.melribex.db;

import android.graphics.RectF;

import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.model.TextInfo;
import com.dalviza.melribex.util.AudioInfo;
import com.dalviza.melribex.util.IO;

import java.util.Collection;
import java.util.List;

public class MelribexTable {
    // Hashes the melribex's content so that changes can be detected
    public static String signature(LocalMelribex melribex) {
        // Each field is followed by ':' and appended in a fixed order, so any reordering here
        // changes every signature.
        StringBuilder builder = new StringBuilder().append(melribex.caption).append(":")
                .append(melribex.cloudId).append(":")
                .append(melribex.getCreatedTime()).append(":")
                .append(melribex.filterName).append(":")
                .append(melribex.shareCount).append(":")
                .append(melribex.state).append(":");
        // With no audioInfo, the hash of an empty audio string is still appended, keeping the
        // layout unchanged.
        AudioInfo info = melribex.audioInfo;
        StringBuilder audioBuilder = new StringBuilder();
        if (info != null) {
            audioBuilder.append(info.albumName).append(":").
                    append(info.artistName).append(":").
                    append(info.offset).append(":").
                    append(info.title).append(":").
                    append(info.categoryId).append(":").
                    append(info.originalUri);
        }

        // title and watermark go through textSignature, which accepts null, and the frames part
        // follows list order.
        return IO.hash(builder
                .append(IO.hash(audioBuilder.toString().getBytes())).append(":")
                .append(melribex.autoTime).append(":")
                .append(melribex.shortUrl).append(":")
                .append(textSignature(melribex.title)).append(":")
                .append(melribex.uploadState).append(":")
                .append(melribex.webUri).append(":")
                .append(melribex.videoUri).append(":")
                .append(textSignature(melribex.watermark)).append(":")
                .append(melribex.autoTime).append(":")
                .append(framesSignature(melribex, melribex.frames)).append(":")
                .append(melribex.status).append(":")
                .append(melribex.playPreviews).append(":")
                .toString().getBytes());
    }

    /**
     * Each frame's hash is followed by ':' in list order before the whole string is hashed again.
     */
    private static String framesSignature(LocalMelribex melribex, List<FrameData> frames) {
        StringBuilder builder = new StringBuilder();
        for (FrameData frame : frames) {
            builder.append(frameSignature(melribex, frame)).append(":");
        }
        return IO.hash(builder.toString().getBytes());
    }

    /**
     * Mixes in the melribex's filterName and frame.allTexts(melribex), so changing the filter
     * alters every frame's signature; frame.info is dereferenced and must be non-null.
     */
    public static String frameSignature(LocalMelribex melribex, FrameData frame) {
        StringBuilder builder = new StringBuilder().append(melribex.filterName).append(frame.rotation);
        RectF rect = frame.crop;
        StringBuilder cropBuilder = new StringBuilder();
        // A null crop contributes the hash of an empty string.
        if (rect != null) {
            cropBuilder.append(rect.left).append(":").
                    append(rect.top).append(":").
                    append(rect.right).append(":").
                    append(rect.bottom).append(":");
        }
        // Missing file or originalUri is written as "null". Including melribexId makes the same
        // frame sign differently under another melribex.
        return IO.hash(builder.append(IO.hash(cropBuilder.toString().getBytes())).append(frame.melribexId).append(frame.getDurationMillis()).append(":").append(frame.info.file != null ? frame.info.file.toString() : "null").append(frame.info.originalUri != null ? frame.info.originalUri.toString() : "null").append(textsSignature(frame.allTexts(melribex))).toString().getBytes());
    }

    /**
     * Same scheme as framesSignature, applied to each text.
     */
    private static String textsSignature(Collection<TextInfo> texts) {
        StringBuilder builder = new StringBuilder();
        for (TextInfo text : texts) {
            builder.append(textSignature(text)).append(":");
        }
        return IO.hash(builder.toString().getBytes());
    }

    /**
     * A null text yields the hash of an empty builder, which is how a missing title or watermark
     * is signed; color and dropShadow have no separator between them.
     */
    private static String textSignature(TextInfo text) {
        StringBuilder builder = new StringBuilder();
        if (text != null) {
            builder.append(text.color).append(text.dropShadow).append(":").
                    append(text.fontName).append(":").
                    append(text.size).append(":").
                    append(text.text).append(":").
                    append(text.x).append(":").
                    append(text.y).append(":");
        }
        return IO.hash(builder.toString().getBytes());
    }
}
