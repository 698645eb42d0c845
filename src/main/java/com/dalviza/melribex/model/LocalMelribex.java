/*
 * Holds a melribex being built on the device: an ordered list of FrameData plus title, caption,
 * watermark, audio, upload state and cloud links. It answers the Melribex interface with local
 * values: no reflips, stub counts, no music, and an owner taken from whoever is logged in. Every
 * frame list operation goes through withFrames, which locks on the list object, so edits,
 * renumbering and duration sums share one monitor. addFrame(FrameData), removeFrame and setFrames
 * refit auto time, which spreads the time left after video frames evenly across photo frames.
 * Instances cross process boundaries as Parcelables, and writeToParcel and the Parcel constructor
 * handle the same fields in the same order.
 */
package com.dalviza.melribex.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.content.provider.MelribexContentProvider;
import com.dalviza.melribex.db.MelribexDao;
import com.dalviza.melribex.db.MelribexTable;
import com.dalviza.melribex.model.cloud.MelribexCounts;
import com.dalviza.melribex.model.cloud.Music;
import com.dalviza.melribex.model.cloud.Reflip;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.util.AudioInfo;
import com.dalviza.melribex.util.FontManager;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocalMelribex implements Melribex {
    private static final String TAG = "Fg/LocalMelribex";

    /**
     * 1000 / 10 = 100 ms, the shortest photo frame duration setFrameDuration accepts, and so the
     * floor below which an auto time fit fails.
     */
    public static final long MINIMUM_FRAME_DURATION_MILLIS = TimeUnit.SECONDS.toMillis(1) / 10;
    /**
     * 3000 ms, the upper counterpart to the minimum frame duration.
     */
    public static final long MAXIMUM_FRAME_DURATION_MILLIS = TimeUnit.SECONDS.toMillis(3);

    // Local state
    public Long         editingId      = null;
    /**
     * Starts at STATE_NEW (1); the other constant is STATE_RENDERED (2). It is carried through the
     * parcel as a plain int.
     */
    public int          state          = STATE_NEW;
    /**
     * isPublic compares this against "PUBLIC", so the default "HIDDEN" makes a new melribex
     * non-public.
     */
    public String       status         = "HIDDEN";
    public File         finalRenderFile  = null;
    public File         coverImageFile = null;
    public AudioInfo   audioInfo      = null;
    public boolean      working        = false;
    public UploadState  uploadState    = null;

    public enum UploadState {
        NOT_UPLOADED, CLOUD_NEEDS_UPDATE, UPLOADED
    }

    /**
     * The local store key. It drives getDataUri, the cover uri, equals and hashCode, and it is
     * copied into each frame's melribexId when frames are added, replaced or renumbered.
     */
    public Long          id        = null;
    /**
     * A non-null value is what makes isInCloud return true.
     */
    public String        cloudId   = null;
    public int           shareCount = 0;

    /**
     * The list object doubles as the lock for withFrames. setFrames therefore clears it in place
     * rather than assigning a new list.
     */
    public List<FrameData> frames = new ArrayList<>();

    public RichText caption = new RichText();

    public TextInfo title;

    /** The uri for a hosted version of the melribex, if any */
    public Uri            webUri;
    public Uri            shortUrl;
    public Uri            coverImageUri;
    public Uri            videoUri;

    public TextInfo watermark = null;

    protected long createdTime = 0L;

    protected long updatedTime = 0L;

    public String filterName;

    public int playPreviews = 0;

    /** When set, the photo frame durations are fitted to the auto time duration. */
    public AutoTime  autoTime = null;

    public boolean isCloudMelribex() {
        return false;
    }
    public boolean isMusicCam=false;

    public boolean isReflipped() {
        return false;
    }

    public boolean isReflip() {
        return false;
    }

    public List<Reflip> getReflips() {
        // A local melribex has no reflip data, so this and getAsCloudMelribex throw instead of
        // returning an empty value.
        throw new IllegalStateException("I'm not a cloud melribex");
    }
    
    @Override
    public CloudMelribex getAsCloudMelribex() {
        throw new IllegalStateException("I'm not a cloud melribex");
    }
    
    @Override
    public LocalMelribex getAsLocalMelribex() {
        return this;
    }

    @Override
    public Long getLocalId() {
        return this.id;
    }

    @Override
    public int frameCount() {
        // frames is null after unparceling a melribex written without a list, so the count falls
        // back to 0.
        return this.frames == null ? 0 : this.frames.size();
    }

    @Override
    public String getCloudId() {
        return this.cloudId;
    }

    /**
     * Gets the URI that identifies this melribex's data to the local data
     * provider. This is null if there is no local melribex data associated
     * with this melribex object.
     */
    public Uri getDataUri() {
        return this.id != null ? MelribexContentProvider.melribexUri(this.id) : null;
    }

    public int getShareCount() {
        return this.shareCount;
    }

    public List<FrameData> getFrames() {
        return this.frames;
    }

    /**
     * A null value only clears auto time. Otherwise leftOver is the auto duration minus all video
     * frame time, split over photo frames by integer division. For example, 10000 ms with 4000 ms
     * of video and 3 photos gives 2000 ms each, while 7000 ms of leftover with 3 photos gives 2333
     * ms and drops 1 ms. The method throws, leaving frames and autoTime as they were, when there
     * are no photo frames or the share is under 100 ms.
     */
    public void setAutoTime(AutoTime autoTime) throws IllegalFrameDurationException {
        if (autoTime == null) {
            this.autoTime = null;
        } else {
            // Adjust the frame timing to fit the new duration
            int photoFrameCount = this.totalPhotoFrames();
            if (photoFrameCount <= 0) {
                // No photo frames all video - this is not applicable
                throw new IllegalFrameDurationException();
            }
            long leftOver = autoTime.duration() - this.totalVideoFramesDuration();
            long fixedPhotoDuration = leftOver / photoFrameCount;
            this.setFrameDuration(fixedPhotoDuration);

            this.autoTime = autoTime;
        }
    }

    public void setFrameDuration(final long duration) throws IllegalFrameDurationException {
        // The check runs before any frame is touched, so a failing call changes no duration. Video
        // frames keep their own durations in every case.
        if (duration < MINIMUM_FRAME_DURATION_MILLIS) {
            throw new IllegalFrameDurationException("(leftOver/photoFrameCount) < MINIMUM_FRAME_DURATION");
        }
        this.withFrames(new FramesCallback<Object>() {
            public Object call(List<FrameData> f) {
                for (FrameData frame : f) {
                    if (frame.info.is(PhotoInfo.class)) {
                        frame.setDurationMillis(duration);
                    }
                }
                return null;
            }
        });
    }

    public Long getFirstPhotoFrameDuration() {
        // Returns the first photo frame's duration, or the photo default when the list holds only
        // video frames or is empty.
        return (Long)withFrames(new FramesCallback<Object>() {
            @Override
            public Object call(List<FrameData> f) {
                for (FrameData frame : f) {
                    if (frame.info.is(PhotoInfo.class)) {
                        return frame.getDurationMillis();
                    }
                }
                return FrameData.DEFAULT_FRAME_DURATION_PHOTO_MILLIS;
            }
        });
    }

    @Override
    public long getTotalDuration() {
        // With auto time set, the stored duration is reported instead of the frame sum. The two
        // can differ by the remainder lost in setAutoTime's division.
        if (autoTime != null) {
            return autoTime.duration();
        }
        return (Long)withFrames(new FramesCallback<Object>() {
            @Override
            public Object call(List<FrameData> f) {
                long total = 0;
                for (FrameData frame : f) {
                    total += frame.getDurationMillis();
                }
                return total;
            }
        });
    }

    @Override
    public boolean hasAutoTime() {
        return this.autoTime != null;
    }

    @Override
    public AutoTime getAutoTime() {
        return this.autoTime;
    }


    @Override
    public boolean hasCaption() {
        return ! Strings.isEmpty(caption.getText());
    }

    @Override
    public RichText getCaption() {
        return caption;
    }

    public boolean hasWatermark() {
        // Only a watermark with at least one character of text counts.
        return this.watermark != null && this.watermark.text.length() > 0;
    }

    public boolean hasDefaultWatermark() {
        // Default means the watermark's font name equals the title of FontManager's default font.
        return this.hasWatermark() && this.watermark.fontName.equals(FontManager.getInstance().defaultFont.title);
    }

    public boolean hasFilter() {
        return !Strings.isEmpty(this.filterName);
    }

    public void setTitle (String title) {
        // The title object comes from TextInfo.getTitle() on first use. Later calls keep that
        // object and replace only its text.
        if (this.title == null) {
            this.title = TextInfo.getTitle();
        }

        this.title.text = title;
    }

    public boolean hasTitle() {
        // A title object whose text is null counts as absent, so getTitle returns null for it.
        return this.title != null && this.title.text != null;
    }

    public boolean isMine() {
        return true;
    }

    public TextInfo getTitleInfo() {
        return this.title;
    }

    public String getTitle() {
        return this.hasTitle() ? this.title.text : null;
    }

    // An easy way to populate a local melribex title for the UI or other rendering
    public TextInfo getPopulatedTitle() {
        // Callers receive a clone, so editing it leaves this.title alone. The text is reassigned
        // after cloning so the copy carries the current string.
        TextInfo title = this.hasTitle() ? this.title.clone() : null;

        if (title != null) {
            title.text = this.title.text;
        }

        return title;
    }

    public Uri getWebUri() {
        return this.webUri;
    }

    public Uri getShortUrl() {
        return this.shortUrl;
    }

    public long getCreatedTime() {
        return this.createdTime;
    }

    public void setCreatedTime(long t) {
        this.createdTime = t;
    }

    public long getUpdatedTime() {
        return this.updatedTime;
    }

    public void setUpdatedTime(long t) {
        this.updatedTime = t;
    }

    @Override
    public boolean isLocalMelribex() {
        return true;
    }

    /**
     * Sorts under the lock but does not renumber order fields; reOrderFrames does that.
     */
    public void sortFrames (final Comparator<FrameData> comparator) {
        this.withFrames(new FramesCallback<Object>() {
            @Override
            public Object call(List<FrameData> f) {
                Collections.sort(f, comparator);
                return null;
            }
        });
    }

    /**
     * Provides thread-safe access to the frames list. Example usage:
     * <code>
     *     melribex.withFrames(new LocalMelribex.FramesCallback() {
     *         public Object call(List<FrameData> frames) {
     *             // do stuff
     *             return <value>;
     *         }
     *     });
     * </code>
     */
    public <R> R withFrames(final FramesCallback<R> callback) {
        // Java monitors are re-entrant, so callbacks that call other frame methods (reOrderFrames,
        // addFrame) on the same thread do not deadlock.
        synchronized (this.frames) {
            return callback.call(this.frames);
        }
    }

    /**
     * Example: with frames A,B,C,D, moveFrame(0, 2) removes A to leave B,C,D, then inserts it at 2
     * to give B,C,A,D, and orders are renumbered 0..3. Indexes out of range throw from the list.
     */
    public void moveFrame(final int from, final int to) {
        this.withFrames(new FramesCallback<Object>() {
            @Override
            public Object call(List<FrameData> f) {
                FrameData frame = f.remove(from);
                f.add(to, frame);
                reOrderFrames();
                return null;
            }
        });
    }

    public interface FramesCallback<T> {
        public T call(List<FrameData> frames);
    }

    public FrameData duplicateFrame(final int n) {
        return (FrameData)this.withFrames(new FramesCallback<Object>() {
            @Override
            public Object call(List<FrameData> f) {
                // An index past the end is clamped to the last frame. For example, n = 9 with 5
                // frames copies frame 4.
                int index = n < f.size() ? n : f.size() - 1;
                FrameData from = f.get(index);
                FrameData to = new FrameData(from);
                // Carry over the title
                if (index == 0 && hasTitle()) {
                    to.texts.add(0, LocalMelribex.this.title.clone());
                }
                // Copying the last frame appends with order = size. Any other copy is inserted
                // right after its source, which renumbers the list. Both paths refit auto time
                // through addFrame.
                if (index == f.size() - 1) {
                    addFrame(to);
                } else {
                    addFrame(to, index + 1);
                }
                return to;
            }
        });
    }

    public FrameData createFrame(FrameInfo frameInfo) {
        // The new frame's order is the current list size, which is its position once appended, and
        // it is tied to this melribex's id.
        return new FrameData(id, frames.size(), frameInfo);
    }

    /**
     * Unlike addFrame(FrameData), this appends without setting melribexId afresh and without
     * refitting auto time.
     */
    public FrameData addFrame(final FrameInfo frameInfo) {
        return (FrameData)this.withFrames(new FramesCallback<Object>() {
            @Override
            public Object call(List<FrameData> f) {
                FrameData frame = createFrame(frameInfo);
                f.add(frame);
                return frame;
            }
        });
    }

    /**
     * Appends then renumbers every frame, but unlike addFrame(FrameData) it does not refit auto
     * time.
     */
    public void addFrames(final Collection<FrameData> newFrames) {
        this.withFrames(new FramesCallback<Object>() {
            @Override
            public Object call(List<FrameData> f) {
                f.addAll(newFrames);
                reOrderFrames();
                return null;
            }
        });
    }

    public void addFrame(FrameData frameData) {
        this.addFrame(frameData, -1);
    }

    /**
     * Index -1 appends with order set to the old size and skips renumbering. Any other index
     * inserts and renumbers all frames, which can also pull a title out of frame 0.
     */
    public void addFrame(final FrameData frameData, final int index) {
        // Use our internal thread safe access method to the frames list
        this.withFrames(new FramesCallback<Object>() {
            @Override
            public Object call(List<FrameData> f) {
                frameData.melribexId = LocalMelribex.this.id;

                boolean reorder = true;
                // When index is -1 then we add a frame into the end
                if (index == -1) {
                    reorder = false;
                    frameData.order = f.size();
                    f.add(frameData);
                } else {
                    f.add(index, frameData);
                }

                if (reorder) {
                    reOrderFrames();
                }
                return null;
            }
        });

        // Auto time updates when you add a frame
        try {
            // With autoTime null this only clears it. Otherwise photo durations are recomputed for
            // the new frame count. A failed fit, such as only video frames or a share under 100
            // ms, drops auto time instead of propagating.
            this.setAutoTime(this.autoTime);
        } catch (IllegalFrameDurationException ex) {
            this.autoTime = null;
        }
    }

    /**
     * The new frame takes the old one's slot and order, and the old one is detached and returned.
     * There is no renumbering and no auto time refit.
     */
    public FrameData replaceFrame(final int index, final FrameData with) {
        // Use our internal thread safe access method to the frames list
        return (FrameData)this.withFrames(new FramesCallback<Object>() {
            @Override
            public Object call(List<FrameData> f) {
                FrameData existing = f.get(index);
                existing.melribexId = null;
                with.order = existing.order;
                with.melribexId = LocalMelribex.this.id;
                f.set(index, with);
                return existing;
            }
        });
    }

    /**
     * Out-of-range indexes are reported as tracking events and give null instead of throwing. The
     * read does not go through withFrames.
     */
    public FrameData getFrame(int n) {
        if (n < 0) {
            Tracking.trackGaEvent("Error", TAG, "getFrameLessThanZero", n, new CustomDimension[0]);
            return null;
        } else if (n >= this.frames.size()) {
            Tracking.trackGaEvent("Error", TAG, "getFrameTooBig", n, new CustomDimension[0]);
            return null;
        }
        return this.frames.get(n);
    }

    public FrameData getFrameById(final String frameId) {
        return (FrameData)this.withFrames(new FramesCallback<Object>() {
            @Override
            public Object call(List<FrameData> f) {
                for (FrameData frame : f) {
                    // Returns the first frame whose id equals frameId, or null when none matches.
                    if (frame.id.equals(frameId)) {
                        return frame;
                    }
                }
                return null;
            }
        });
    }

    public FrameData removeFrame(final int n) {
        // Use our internal thread safe access method to the frames list
        FrameData result = (FrameData)this.withFrames(new FramesCallback<Object>() {
            @Override
            public Object call(List<FrameData> f) {
                // The removed frame is detached from this melribex by nulling its melribexId.
                FrameData frame = f.remove(n);
                frame.melribexId = null;
                // Renumbering closes the gap left by the removed frame so orders stay 0..n-1.
                reOrderFrames();
                return frame;
            }
        });

        // Auto time updates when you remove a frame
        try {
            // Same refit as addFrame. Removing the last photo frame makes the fit throw, so auto
            // time is dropped.
            this.setAutoTime(this.autoTime);
        } catch (IllegalFrameDurationException ex) {
            this.autoTime = null;
        }

        return result;
    }

    /**
     * Only the two swapped frames get new orders. These still match positions when all orders
     * matched before the swap.
     */
    public void swapFrames(final int index1, final int index2) {
        this.withFrames(new FramesCallback<Object>() {
            @Override
            public Object call(List<FrameData> f) {
                FrameData frame1 = f.get(index1);
                FrameData frame2 = f.get(index2);
                f.set(index2, frame1);
                f.set(index1, frame2);
                frame2.order = index1;
                frame1.order = index2;
                return null;
            }
        });
    }

    /**
     * Rewrites melribexId and order for every frame in list position. Example: frames at orders
     * 0,2,5 become 0,1,2.
     */
    public void reOrderFrames() {
        this.withFrames(new FramesCallback<Object>() {
            @Override
            public Object call(List<FrameData> f) {
                int i = 0;
                for (FrameData f1 : f) {
                    f1.melribexId = LocalMelribex.this.id;
                    f1.order = i++;
                    // After the loop, order runs 0 to n-1 in list position. When the melribex has
                    // no title, the first text of frame 0 is moved out of the frame and becomes
                    // the title.
                    if (f1.order == 0 && LocalMelribex.this.title == null && f1.texts.size() > 0) {
                        LocalMelribex.this.title = f1.texts.remove(0);
                    }
                }
                return null;
            }
        });
    }

    public void setFrames(final List<FrameData> newFrames) {
        // Auto time is held aside and nulled so each nested addFrame refit only clears a null
        // value rather than refitting a half-built list.
        final AutoTime savedAutoTime = this.autoTime;
        this.autoTime = null;
        this.withFrames(new FramesCallback<Object>() {
            @Override
            public Object call(List<FrameData> f) {
                // Each addFrame appends with order equal to its position; auto time is held back
                // so the final refit below decides whether it survives the complete new list.
                frames.clear();
                for (FrameData frame : newFrames) {
                    addFrame(frame);
                }
                return null;
            }
        });

        // Auto time updates when the frames are replaced
        try {
            // Refit once over the complete new list. If the saved value no longer fits, it is
            // dropped.
            this.setAutoTime(savedAutoTime);
        } catch (IllegalFrameDurationException ex) {
            this.autoTime = null;
        }
    }

    /**
     * Counts frames whose info is VideoInfo. getFrames() returns the same list passed in as f, so
     * the count runs under the lock.
     */
    public int totalVideoFrames() {
        return (Integer)this.withFrames(new FramesCallback<Object>() {
            @Override
            public Object call(List<FrameData> f) {
                int c = 0;
                for (FrameData frameData : getFrames()) {
                    if (frameData.info.is(VideoInfo.class)) {
                        ++c;
                    }
                }
                return c;
            }
        });
    }

    /**
     * Sums only video frame durations; setAutoTime subtracts this from the auto duration.
     */
    public long totalVideoFramesDuration() {
        return (Long)this.withFrames(new FramesCallback<Object>() {
            @Override
            public Object call(List<FrameData> f) {
                long c = 0;
                for (FrameData frameData : getFrames()) {
                    if (frameData.info.is(VideoInfo.class)) {
                        c += frameData.getDurationMillis();
                    }
                }
                return c;
            }
        });
    }

    public int totalPhotoFrames() {
        return (Integer)this.withFrames(new FramesCallback<Object>() {
            @Override
            public Object call(List<FrameData> f) {
                int c = 0;
                for (FrameData frameData : f) {
                    if (frameData.info.is(PhotoInfo.class)) {
                        ++c;
                    }
                }
                return c;
            }
        });
    }

    /**
     * Walks cumulative durations to find the frame covering a time. For example, with durations
     * 2000 and 3000, 2500 ms falls in [2000, 5000) and picks the second frame.
     */
    public FrameRenderInfo getRenderInfoByMillis(final long milliseconds) {
        FrameData frameData = (FrameData)this.withFrames(new FramesCallback<Object>() {
            @Override
            public Object call(List<FrameData> f) {
                FrameData result = null;
                long time = 0;
                if (milliseconds >= 0) {
                    for (FrameData frameData : f) {
                        long newTime = time + frameData.getDurationMillis();
                        if (milliseconds >= time && milliseconds < newTime) {
                            result = frameData;
                            break;
                        }
                        time = newTime;
                    }
                    // Otherwise if we are at the end we assume that the last frame slot is applicable
                    if (result == null) {
                        // A time at or past the total, such as 5000 in the example, maps to the
                        // last frame.
                        result = f.get(f.size() - 1);
                    }
                } else {
                    // Negative times map to the first frame.
                    result = f.get(0);
                }

                return result;
            }
        });

        FrameRenderInfo frameRenderInfo = new FrameRenderInfo();
        frameRenderInfo.milliseconds = milliseconds;
        frameRenderInfo.frame = frameData;

        // Returns null rather than an info object with no frame.
        return frameRenderInfo.frame == null ? null : frameRenderInfo;
    }

    @Override
    public boolean isInCloud () {
        return this.cloudId != null;
    }

    // The readable rendered file if there is one, otherwise the hosted video uri
    public Uri getVideoUri(int publishPart) {
        // A rendered file that exists and is readable wins over the hosted videoUri. publishPart
        // is not read.
        if (finalRenderFile != null && finalRenderFile.exists() && finalRenderFile.canRead()) {
            return Uri.fromFile(this.finalRenderFile);
        }
        return this.videoUri;
    }

    /**
     * publishPart is not read. The uri is built from the local id, so it needs a non-null id.
     */
    public Uri getCoverUri(int publishPart) {
        // The version parameter comes from MelribexTable.signature, so the cover uri changes
        // whenever that signature does.
        return MelribexContentProvider.coverUri(this.id).buildUpon()
            .appendQueryParameter("version", getVersion())
            .build();
    }

    /**
     * Gets a URI with a smaller cover size.
     */
    public Uri getCoverImageThumbnailUri() {
        // Thumbnails are square, sized by the photo grid dimension resource, and added as width
        // and height query parameters on the versioned cover uri.
        int thumbSize = MelribexApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.fg_photo_grid_photo_size);

        return getCoverUri(Integer.MAX_VALUE).buildUpon()
                .appendQueryParameter("width", String.valueOf(thumbSize))
                .appendQueryParameter("height", String.valueOf(thumbSize))
                .build();
    }

    private String getVersion() {
        return MelribexTable.signature(this);
    }

    @Override
    public boolean hasAudio() {
        return this.audioInfo != null;
    }

    public AudioInfo getAudioInfo() {
        return this.audioInfo;
    }

    public String getAudioDescription() {
        // Returns an empty string unless audio is set and both its title and artist name are
        // non-null.
        return hasAudio() && getAudioInfo().title != null && getAudioInfo().artistName != null
                ? String.format(MelribexApplication.getInstance().getString(R.string.fg_string_music_attribution_format),
                getAudioInfo().title, getAudioInfo().artistName)
                : "";
    }
    /**
     * Returns the melribex that is in-the-works, if it is still around.
     * A working melribex without frames is deleted and null is returned.
     */
    public static LocalMelribex getUnfinishedMelribex() {
        MelribexDao melribexDao = new MelribexDao();
        LocalMelribex melribex = melribexDao.getWorking();
        if (melribex != null) {
            // A working melribex with no frames is deleted from the store and not returned.
            if (melribex.frameCount() == 0) {
                // Remove empty flipagrams
                melribexDao.delete(melribex.id);
                return null;
            }
        }
        return melribex;
    }

    public static boolean discardUnfinishedMelribex() {
        MelribexDao melribexDao = new MelribexDao();
        LocalMelribex melribex = melribexDao.getWorking();
        // Returns whether a working melribex existed and was deleted.
        if (melribex == null) {
            return false;
        }
        melribexDao.delete(melribex.id);
        return true;
    }

    @Override
    public boolean hasOwner() {
        return this.getCreatedBy() != null;
    }

    @Override
    public User getCreatedBy() {
        // Ownership follows the global login state, not a stored field, so hasOwner is false
        // whenever no user is logged in.
        return UserManager.getInstance().isLoggedIn() ? UserManager.getInstance().currentUser : null;
    }

    @Override
    public String getStatus() {
        return this.status;
    }

    @Override
    public boolean isPublic() {
        // The comparison is exact and case-sensitive.
        return "PUBLIC".equals(this.status);
    }

    @Override
    public MelribexCounts getMelribexCounts() {
        return MelribexCounts.STUB;
    }

    @Override
    public Music getMusic() {
        return null;
    }

    @Override
    public boolean isLiked() {
        return false;
    }

    @Override
    public int hashCode() {
        // Hash depends only on id. For example, a null id gives 31 * 1 + 0 = 31, matching equals,
        // which also looks only at id.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Objects of a subclass never equal a LocalMelribex because getClass must match exactly.
        if (obj == null) {
            return false;
        } else if (this == obj) {
            return true;
        } else if (getClass() != obj.getClass()) {
            return false;
        }
        LocalMelribex other = (LocalMelribex)obj;
        // Equality depends only on id; two distinct objects are unequal when this id is null.
        return this.id != null && this.id.equals(other.id);
    }

    @Override
    public float getAspectRatio() {
        return 1f;
    }

    public int getFlipState() {
        return STATE_NEW;
    }

    public boolean flipStateOf(int... states) {
        boolean foundMatch = false;
        int flipState = getFlipState();
        // getFlipState returns STATE_NEW here, so this is true only when states contains 1. An
        // empty argument list gives false.
        for (int state : states) {
            if (flipState == state) {
                foundMatch = true;
                break;
            }
        }
        return foundMatch;
    }

    public static final int STATE_RENDERED = 2;
    public static final int STATE_NEW = 1;

    /**
     * Android uses CREATOR to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<LocalMelribex> CREATOR = new Parcelable.Creator<LocalMelribex>() {
        @Override
        public LocalMelribex createFromParcel(Parcel source) {
            return new LocalMelribex(source);
        }

        @Override
        public LocalMelribex[] newArray(int size) {
            return new LocalMelribex[size];
        }
    };

    public LocalMelribex() {

    }

    protected LocalMelribex(Parcel in) {
        // Reads must follow writeToParcel's order exactly. A presence byte of 0 means the nullable
        // Long was written as absent.
        this.editingId = in.readByte() == 0 ? null : in.readLong();
        this.state = in.readInt();
        this.status = in.readString();
        this.audioInfo = (AudioInfo)in.readValue(AudioInfo.class.getClassLoader());
        this.working = in.readByte() != 0;
        this.uploadState = (UploadState)in.readValue(UploadState.class.getClassLoader());
        this.id = in.readByte() == 0 ? null : in.readLong();
        this.cloudId = in.readString();
        this.shareCount = in.readInt();
        // Byte 0x01 means a list follows. Otherwise frames stays null, which frameCount guards but
        // withFrames does not.
        if (in.readByte() == 0x01) {
            this.frames = new ArrayList<FrameData>();
            in.readList(this.frames, FrameData.class.getClassLoader());
        } else {
            this.frames = null;
        }
        this.autoTime = (AutoTime)in.readValue(AutoTime.class.getClassLoader());
        this.caption = (RichText)in.readValue(RichText.class.getClassLoader());
        this.webUri = (Uri)in.readValue(Uri.class.getClassLoader());
        this.shortUrl = (Uri)in.readValue(Uri.class.getClassLoader());
        this.coverImageUri = (Uri)in.readValue(Uri.class.getClassLoader());
        this.videoUri = (Uri)in.readValue(Uri.class.getClassLoader());
        this.watermark = (TextInfo)in.readValue(TextInfo.class.getClassLoader());
        this.createdTime = in.readLong();
        this.updatedTime = in.readLong();
        this.filterName = in.readString();
        this.title = (TextInfo)in.readValue(TextInfo.class.getClassLoader());
        this.playPreviews = in.readInt();
        // Files travel as absolute paths. A null path leaves the File field null.
        String finalRenderPath = in.readString();
        if (finalRenderPath != null) {
            this.finalRenderFile = new File(finalRenderPath);
        }
        String coverImageFilePath = in.readString();
        if (coverImageFilePath != null) {
            this.coverImageFile = new File(coverImageFilePath);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes one presence byte before the optional Long, so a null id or editingId is
        // distinguishable from 0.
        if (this.editingId == null) {
            dest.writeByte((byte)0x00);
        } else {
            dest.writeByte((byte)0x01);
            dest.writeLong(this.editingId);
        }
        dest.writeInt(this.state);
        dest.writeString(this.status);
        dest.writeValue(this.audioInfo);
        dest.writeByte((byte)(this.working ? 0x01 : 0x00));
        dest.writeValue(this.uploadState);
        if (this.id == null) {
            dest.writeByte((byte)0x00);
        } else {
            dest.writeByte((byte)0x01);
            dest.writeLong(this.id);
        }
        dest.writeString(this.cloudId);
        dest.writeInt(this.shareCount);
        // The list is preceded by a presence byte so a null frames field survives the round trip
        // as null.
        if (this.frames == null) {
            dest.writeByte((byte)0x00);
        } else {
            dest.writeByte((byte)0x01);
            dest.writeList(this.frames);
        }
        dest.writeValue(this.autoTime);
        dest.writeValue(this.caption);
        dest.writeValue(this.webUri);
        dest.writeValue(this.shortUrl);
        dest.writeValue(this.coverImageUri);
        dest.writeValue(this.videoUri);
        dest.writeValue(this.watermark);
        dest.writeLong(this.createdTime);
        dest.writeLong(this.updatedTime);
        dest.writeString(this.filterName);
        dest.writeValue(this.title);
        dest.writeInt(this.playPreviews);
        // Files are written as absolute path strings, or null, in the same order the constructor
        // reads them.
        dest.writeString(this.finalRenderFile != null ? this.finalRenderFile.getAbsolutePath() : null);
        dest.writeString(this.coverImageFile != null ? this.coverImageFile.getAbsolutePath() : null);
    }

}
