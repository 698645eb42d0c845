/*
 * Holds one slideshow's settings (title, watermark, audio, timing and render output) and its
 * ordered list of PhotoData frames, and reports each change to registered observers through
 * ContentObservable. Setters and frame edits end in autoNotifyChange, which dispatches at once or,
 * between startChanges and endChanges, defers to a single notification. Frame edits lock the
 * frames list and keep each frame's order equal to its index and its melribexId equal to id.
 * getTotalDuration and getFrameDuration turn the settings into timing, which getRenderInfoByMillis
 * uses to pick the frame and title state for a moment of playback.
 */
package com.dalviza.melribex.model;

import android.annotation.TargetApi;
import android.database.ContentObservable;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;

import com.dalviza.melribex.content.provider.MelribexContentProvider;
import com.dalviza.melribex.util.Font;
import com.dalviza.melribex.util.FontManager;
import com.dalviza.melribex.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Slideshow extends ContentObservable {
    public static final int STATE_NEW = 1;
    public static final int STATE_RENDERED = 2;

    // Optional database identifier when we are using the database
    public Long id = null;

    // Title page information
    public boolean titleEnabled = false;
    public String titleText = null;
    public Font titleFont = null;

    // Audio file used with slideshow
    public Uri audioUri = null;

    // Slideshow state
    public int state = STATE_NEW;

    // Watermark page information
    public boolean watermarkEnabled = false;
    public String watermarkText = null;
    public Font watermarkFont = null;
    public WatermarkLocation watermarkLocation = null;

    // Frame duration in milliseconds
    public long titleDuration = 1000;
    public long frameDuration = 1000;

    // How many milliseconds into the audio file should we start playing
    // the slideshow
    public long audioStart = 0;

    // The file where the rendered version of the melribex is
    public File finalRender = null;

    // The uri of the rendered version of the melribex
    public Uri finalRenderUri = null;

    // Fixed total duration preset; when set, the frame duration is derived
    // from it instead of frameDuration
    public AutoTime autoTime = null;

    // List of frames with optional crop rectangle
    // Accessing this directly is discouraged, it is synchronized but
    // it is still easy to do things to it by accident that will not
    // notify anyone that it has changed
    public List<PhotoData> frames = new ArrayList<PhotoData>();

    // Change transaction state for the notification methods below
    private boolean inChangeTransaction = false;
    private boolean wasChanged = false;

    public Slideshow(Long id) {
        this.id = id;
    }

    public Slideshow() {
        this(null);
    }

    public Uri getDataUri() {
        return id != null ? MelribexContentProvider.melribexUri(id) : null;
    }

    public void setId(Long id) {
        this.id = id;
        autoNotifyChange();
    }

    public void setState(int state) {
        this.state = state;
        autoNotifyChange();
    }

    // Get the total duration of the slideshow in milliseconds including
    // the title page if enabled
    public long getTotalDuration() {
        // A preset gives the total directly; otherwise it is frames times the per-frame duration,
        // plus the title shown at both start and end. Example: 5 frames of 1000 ms with a 1000 ms
        // title give 5000 + 2000 = 7000.
        long ret;
        if (autoTime != null) {
            ret = autoTime.duration;
        } else {
            ret = getFrameDuration() * frameCount();
            if (titleEnabled) {
                ret += titleDuration * 2;
            }
        }
        return ret;
    }

    public boolean hasAutoTime() {
        return autoTime != null;
    }

    public boolean hasTitleFont() {
        return titleFont != null;
    }

    public boolean hasWatermarkFont() {
        return watermarkFont != null;
    }

    public boolean hasAudio() {
        return audioUri != null;
    }

    public int frameCount() {
        return frames.size();
    }

    // The frame editing methods below synchronize on the frames list and
    // make every attempt to notify anyone watching for a change
    public void moveFrame(int from, int to) {
        // Only indices between from and to shift, so only those are renumbered. Example: moving 1
        // to 3 puts that frame at 3, shifts the former frames 2 and 3 down to 1 and 2, and
        // renumbers indices 1 to 3.
        synchronized (frames) {
            PhotoData pdata = frames.remove(from);
            frames.add(to, pdata);
            int min = Math.min(from, to);
            int max = Math.max(from, to);
            for (int i = min; i <= max; i++) {
                frames.get(i).order = i;
            }
        }
        autoNotifyChange();
    }

    public PhotoData duplicateFrame(int i) {
        synchronized (frames) {
            // An index past the end is clamped to the last frame, and the duplicate goes right
            // after its source, or is appended when the source is last.
            if (i >= frames.size()) {
                i = frames.size() - 1;
            }
            PhotoData duplicate = new PhotoData(frames.get(i));
            if (i == frames.size() - 1) {
                // The nested addFrame calls lock frames again, which Java monitors allow on the
                // same thread; each also dispatches its own change unless a change transaction is
                // open.
                addFrame(duplicate);
            } else {
                addFrame(duplicate, i + 1);
            }
            autoNotifyChange();
            return duplicate;
        }
    }

    public PhotoData createFrame(Uri uri) {
        // The frame is not added to the list; its order is the index it would take if appended,
        // and its melribexId is this slideshow's id, which may still be null.
        return new PhotoData(id, frames.size(), uri);
    }

    public PhotoData addFrame(Uri uri) {
        synchronized (frames) {
            PhotoData ret = createFrame(uri);
            frames.add(ret);
            autoNotifyChange();
            return ret;
        }
    }

    public void addFrame(PhotoData frame) {
        addFrame(frame, -1);
        autoNotifyChange();
    }

    public void addFrame(PhotoData frame, int index) {
        boolean reOrder = false;
        synchronized (frames) {
            frame.melribexId = id;
            // -1 means append, where order can be set directly; an insertion shifts later frames,
            // so every order is renumbered after the lock is released.
            if (index == -1) {
                frame.order = frames.size();
                frames.add(frame);
            } else {
                frames.add(index, frame);
                reOrder = true;
            }
        }
        if (reOrder) {
            reOrderFrames();
        }
        autoNotifyChange();
    }

    public PhotoData replaceFrame(int index, PhotoData frame) {
        synchronized (frames) {
            PhotoData oldFrame = frames.get(index);
            // The replaced frame is detached by clearing its melribexId, and the new frame takes
            // over its order and joins this slideshow.
            oldFrame.melribexId = null;
            frame.order = oldFrame.order;
            frame.melribexId = id;

            frames.set(index, frame);
            autoNotifyChange();

            return oldFrame;
        }
    }

    public PhotoData getFrame(int index) {
        return frames.get(index);
    }

    public PhotoData removeFrame(int index) {
        PhotoData ret;
        synchronized (frames) {
            // Removal shifts later frames down, so orders are renumbered afterwards.
            ret = frames.remove(index);
            ret.melribexId = null;
        }
        reOrderFrames();
        autoNotifyChange();
        return ret;
    }

    public boolean removeFrame(PhotoData frame) {
        boolean ret;
        synchronized (frames) {
            // List.remove(Object) uses equals, which PhotoData does not override, so only this
            // exact instance is removed. Orders are renumbered and a change is reported even when
            // the frame was not found.
            ret = frames.remove(frame);
            if (ret) {
                frame.melribexId = null;
            }
        }
        reOrderFrames();
        autoNotifyChange();
        return ret;
    }

    public void swapFrames(int from, int to) {
        synchronized (frames) {
            PhotoData fromPdata = frames.get(from);
            PhotoData toPdata = frames.get(to);
            // Only the two swapped frames change position, so only their orders are updated.
            frames.set(to, fromPdata);
            frames.set(from, toPdata);
            toPdata.order = from;
            fromPdata.order = to;
        }
        autoNotifyChange();
    }

    public void reOrderFrames() {
        synchronized (frames) {
            int index = 0;
            for (PhotoData frame : frames) {
                frame.order = index++;
            }
        }
        autoNotifyChange();
    }

    public void setFrames(List<PhotoData> frames) {
        synchronized (this.frames) {
            // Refills through addFrame so each frame gets this slideshow's id and an appended
            // order; the final reOrderFrames then reports the change.
            this.frames.clear();
            for (PhotoData frame : frames) {
                addFrame(frame);
            }
        }
        reOrderFrames();
    }

    public void setTitleEnabled(boolean titleEnabled) {
        this.titleEnabled = titleEnabled;
        // Disabling clears the text and font, so enabling again starts without them;
        // setWatermarkEnabled does the same but keeps watermarkLocation.
        if (!titleEnabled) {
            titleText = null;
            titleFont = null;
        }
        autoNotifyChange();
    }

    public void setWatermarkEnabled(boolean watermarkEnabled) {
        this.watermarkEnabled = watermarkEnabled;
        if (!watermarkEnabled) {
            watermarkText = null;
            watermarkFont = null;
        }
        autoNotifyChange();
    }

    public void setTitleText(String title) {
        this.titleText = title;
        autoNotifyChange();
    }

    public void setWatermarkText(String watermark) {
        this.watermarkText = watermark;
        autoNotifyChange();
    }

    public void setTitleDuration(long milliseconds) {
        this.titleDuration = milliseconds;
        autoNotifyChange();
    }

    public long getFrameDuration() {
        long ret = frameDuration;
        // With a preset and at least one frame, the preset total minus both title showings is
        // split evenly, truncated to whole milliseconds. Example: 15000 with a 1000 ms title and 5
        // frames gives (15000 - 2000) / 5 = 2600. With no frames, frameDuration is returned and no
        // division happens.
        if (autoTime != null && frameCount() > 0) {
            ret = autoTime.duration();
            ret -= titleEnabled ? (titleDuration * 2) : 0;
            ret /= frameCount();
        }
        return ret;
    }

    public void setFrameDuration(long milliseconds) {
        this.frameDuration = milliseconds;
        // Clearing autoTime lets the explicit duration take effect in getFrameDuration and
        // getTotalDuration.
        autoTime = null;
        autoNotifyChange();
    }

    public void setAudioUri(Uri uri) {
        this.audioUri = uri;
        autoNotifyChange();
    }

    public void setAudioStart(long milliseconds) {
        this.audioStart = milliseconds;
        autoNotifyChange();
    }

    public void setTitleFont(Font titleFont) {
        this.titleFont = titleFont;
        autoNotifyChange();
    }

    public void setWatermarkFont(Font watermarkFont) {
        this.watermarkFont = watermarkFont;
        autoNotifyChange();
    }

    public void setFinalRender(File finalRender) {
        this.finalRender = finalRender;
        autoNotifyChange();
    }

    public void setFinalRenderUri(Uri finalRenderUri) {
        this.finalRenderUri = finalRenderUri;
        autoNotifyChange();
    }

    public void setAutoTime(AutoTime autoTime) {
        this.autoTime = autoTime;
        autoNotifyChange();
    }

    /**
     * Until endChanges, autoNotifyChange only records that something changed, and endChanges then
     * sends at most one notification.
     */
    public void startChanges() {
        inChangeTransaction = true;
        wasChanged = false;
    }

    public void endChanges() {
        inChangeTransaction = false;
        if (wasChanged) {
            notifyChanged();
        }
    }

    void autoNotifyChange() {
        if (inChangeTransaction) {
            wasChanged = true;
        } else {
            notifyChanged();
        }
    }

    @TargetApi(16)
    public void notifyChanged() {
        // The dispatchChange overload that carries a uri exists from API 16; getDataUri gives null
        // while id is unset.
        if (Build.VERSION.SDK_INT >= 16) {
            dispatchChange(false, getDataUri());
        } else {
            dispatchChange(false);
        }
    }

    public TitleInfo getTitleInfo() {
        TitleInfo ret = new TitleInfo();
        ret.enabled = titleEnabled;
        ret.title = titleText;
        ret.typeface = titleFont != null ? titleFont.typeface : Typeface.DEFAULT;
        ret.textSize = 44;
        return ret;
    }

    public WatermarkInfo getWatermarkInfo() {
        WatermarkInfo ret = new WatermarkInfo();
        // When Strings.isEmpty reports the text empty, the built-in watermark is used with its own
        // font, bottom-right placement and size 44; enabled still follows watermarkEnabled.
        if (Strings.isEmpty(watermarkText)) { // Set default melribex watermark info
            ret.enabled = watermarkEnabled;
            ret.watermark = "A";
            ret.typeface = FontManager.getInstance().flipaFont.typeface;
            ret.location = Slideshow.WatermarkLocation.BOTTOM_RIGHT;
            ret.textSize = 44;
            ret.isDefault = true;
        } else {
            ret.enabled = watermarkEnabled;
            ret.watermark = watermarkText;
            // Custom text falls back to the default font and bottom-right placement when none is
            // chosen, and is drawn at the smaller size of 34.
            ret.typeface = watermarkFont != null ? watermarkFont.typeface :
                FontManager.getInstance().defaultFont.typeface;
            ret.location = watermarkLocation != null ? watermarkLocation :
                Slideshow.WatermarkLocation.BOTTOM_RIGHT;
            ret.textSize = 34;
            ret.isDefault = false;
        }
        return ret;
    }

    public FrameRenderInfo getRenderInfoByMillis(long milliseconds) {
        FrameRenderInfo ret = new FrameRenderInfo();
        ret.milliseconds = milliseconds;
        ret.watermarkInfo = getWatermarkInfo();
        ret.titleInfo = getTitleInfo();

        // Is this the title page
        if (titleEnabled && milliseconds <= titleDuration) {
            ret.frameNumber = 0;
            ret.titleInfo.enabled = true;
        }
        // Is this the last frame and the title page
        else if (titleEnabled && milliseconds >= getTotalDuration() - titleDuration) {
            ret.frameNumber = frames.size() - 1;
            ret.titleInfo.enabled = true;
        }
        // None of the above so find the frame number
        else {
            double ts = titleEnabled ? (milliseconds - titleDuration) : milliseconds;
            // Math.min keeps late times on the last frame; for example, without a title, 5200 ms
            // over 5 frames of 1000 ms floors to 5 and is clamped to 4.
            ret.frameNumber = Math.min((int) Math.floor(ts / getFrameDuration()), frames.size() - 1);
            ret.titleInfo.enabled = false;
        }

        PhotoData frame = getFrame(ret.frameNumber);
        if (frame.crop != null) {
            // The crop is copied, so the caller can change it without touching the frame.
            ret.crop = new Rect(frame.crop);
        }

        return ret;
    }

    public static enum AutoTime {
        INSTAGRAM(15000), VINE(6000);

        private long duration;

        AutoTime(long milliseconds) {
            this.duration = milliseconds;
        }

        long duration() {
            return duration;
        }
    }

    public static enum WatermarkLocation {
        TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT
    }
}
