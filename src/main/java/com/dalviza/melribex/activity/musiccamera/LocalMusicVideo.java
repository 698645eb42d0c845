/*
 * Models one music video being recorded: an optional audio track with a start offset, plus a set
 * of recorded clips stored in a new random-UUID folder under the given parent directory. Clips are
 * added unfiltered and filtered on demand: getValidClips rebuilds a shared list of the clips whose
 * video and thumbnail files both exist, sorted by creation time, and the duration methods sum over
 * that list. Every mutator except removeClip stamps lastModified, and the offset accessors need
 * audio info to be set first.
 */
package com.dalviza.melribex.activity.musiccamera;

import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.util.IO;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class LocalMusicVideo {
    private final long createdAt;
    private final UUID uuid;
    private long lastModified;
    private AudioInfo audioInfo;

    /**
     * Every clip added, including ones whose files are not written yet; only getValidClips filters
     * them.
     */
    private List<LocalMusicVideoClip> clips;
    /**
     * Reused buffer: each getValidClips call clears and refills this same list, so a list returned
     * earlier changes under whoever holds it.
     */
    private List<LocalMusicVideoClip> validClips;
    private final File directory;

    public LocalMusicVideo(File parentDir) {
        uuid = UUID.randomUUID();

        audioInfo = null;
        clips = new ArrayList<>();
        validClips = new ArrayList<>();
        createdAt = System.currentTimeMillis();
        lastModified = createdAt;
        // Each video gets its own UUID-named folder, so the clip files of different videos never
        // share a directory.
        directory = new File(parentDir, uuid.toString()); // Create the temp directory
        directory.mkdirs(); // Spawn the dir
    }

    public void setAudioInfo(AudioInfo audioInfo) {
        lastModified = System.currentTimeMillis();
        this.audioInfo = audioInfo;
    }

    public boolean hasValidAudio() {
        return audioInfo != null && audioInfo.hasValidFile();
    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    public void addClip(LocalMusicVideoClip clip) {
        lastModified = System.currentTimeMillis();
        clips.add(clip);
    }

    public File getDirectory() { return directory; }

    public List<LocalMusicVideoClip> getClips() {
        return clips;
    }

    public List<LocalMusicVideoClip> getValidClips() {
        validClips.clear();

        for (LocalMusicVideoClip clip : clips) {
            if (clip.isComplete())
                validClips.add(clip);
        }

        // Oldest clip first, so the last element is the most recently created complete clip, which
        // removeLastClip and syncClips rely on.
        Collections.sort(validClips, LocalMusicVideo::compareByCreation);

        return validClips;
    }

    static int compareByCreation(LocalMusicVideoClip clip, LocalMusicVideoClip other) {
        return Long.valueOf(clip.getTimestamp()).compareTo(other.getTimestamp());
    }

    public void setOffset(long offset) {
        lastModified = System.currentTimeMillis();
        // Requires setAudioInfo with a non-null value first; otherwise dereferencing audioInfo
        // throws NullPointerException.
        this.audioInfo.offset = offset;
    }

    public long getOffset() {
        return this.audioInfo.offset;
    }

    /**
     * Compute the audio offset plus the duration of all valid clips
     */
    public long getTotalDuration() {
        long videoLength = getOffset();

        // Iterates a snapshot rather than the shared buffer that getValidClips returns.
        List<LocalMusicVideoClip> copiedClips = new ArrayList<LocalMusicVideoClip>(getValidClips());

        for (LocalMusicVideoClip clip : copiedClips) {
            // Example: an offset of 1000 with valid clips of 2000 and 0 ms gives 3000; clips whose
            // duration is still unset add nothing.
            videoLength += (clip.isComplete() && clip.getDuration() > 0) ? clip.getDuration() : 0;
        }

        return videoLength;
    }

    /**
     * Deletes the clip's files and drops it from the list without touching lastModified;
     * discardClip is the variant that also stamps it.
     */
    public void removeClip(LocalMusicVideoClip clip) {
        IO.delete(clip.getVideoFile());
        IO.delete(clip.getThumbnailFile());
        this.clips.remove(clip);
    }

    public void discardClip(LocalMusicVideoClip clip) {
        lastModified = System.currentTimeMillis();
        removeClip(clip);
    }

    public void discardCompleteClips() {
        List<LocalMusicVideoClip> clips =
                new ArrayList<LocalMusicVideoClip>(this.clips); // copy the clips, because we are going to edit them
        // Every complete clip is discarded, leaving only the clips that still lack a file.
        for (LocalMusicVideoClip clip : clips) {
            if (clip.isComplete()) {
                this.discardClip(clip);
                clip.getVideoFile().delete();
                clip.getThumbnailFile().delete();
            }
        }
    }

    /**
     * Sums over valid clips only, without the audio offset that getTotalDuration adds; the
     * compound += narrows each long duration into the int total.
     */
    public int getValidClipsDuration() {
        int dur = 0;
        for (LocalMusicVideoClip clip : getValidClips())
            dur += clip.getDuration();
        return dur;
    };
}
