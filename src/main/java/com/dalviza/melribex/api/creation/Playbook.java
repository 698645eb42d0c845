/*
 * Turns a creation's moments into a timeline of clip descriptions for rendering. Moments are laid
 * end to end in order, and currentOffset and totalDuration both advance by each clip's length in
 * microseconds. Video clips alternate between tracks A and B, photos go to a separate photo track,
 * and every visual clip gets a matching audio clip. Each placement is also recorded as an
 * Instruction in timeline order. The optional music track spans the whole timeline, so it is added
 * last, once totalDuration is final.
 */
package com.dalviza.melribex.api.creation;

import android.net.Uri;

import com.dalviza.melribex.render.ClipInfo.ClipInfo;
import com.dalviza.melribex.render.ClipInfo.ClipInfoAudio;
import com.dalviza.melribex.render.ClipInfo.ClipInfoPhoto;
import com.dalviza.melribex.render.ClipInfo.ClipInfoVideo;

import java.util.ArrayList;
import java.util.List;

public class Playbook {

    public enum VideoTrackType {
        VIDEO_A,
        VIDEO_B,
        PHOTO
    }

    /**
     * One timeline step: the visual clip, the track it was placed on, and the audio clip covering
     * the same span.
     */
    public class Instruction {
        public Instruction(ClipInfo clip, VideoTrackType track, ClipInfoAudio audio) {
            this.clip = clip;
            this.track = track;
            this.audio = audio;
        }

        public ClipInfo clip;
        public VideoTrackType track;
        public ClipInfoAudio audio;
    }

    public long totalDuration = 0;

    public List<Instruction> instructions = new ArrayList<>();
    public List<ClipInfoVideo> videoClipsA = new ArrayList<>();
    public List<ClipInfoVideo> videoClipsB = new ArrayList<>();
    public List<ClipInfoPhoto> photoClips = new ArrayList<>();
    public List<ClipInfoAudio> audioClips = new ArrayList<>();

    public ClipInfoAudio audioTrack;

    /**
     * Track for the next video clip. It flips after each video clip and photos leave it unchanged.
     */
    private VideoTrackType currentTrack;
    long currentOffset = 0;

    /**
     * Builds an empty playbook with no clips and no music track.
     */
    public Playbook() {
        currentTrack = VideoTrackType.VIDEO_A;
        audioTrack = null;
    }

    /**
     * Treats each Clip as one second of source, with its start in seconds, and converts to
     * microseconds. For example, starts 2, 3, 4 and 8 give a clip at source offset 2,000,000
     * lasting 3,000,000, then one at 8,000,000 lasting 1,000,000.
     */
    private void addVideoMoment(CreationMoment moment) {
        List<Clip> segments = moment.getMediaItem().getClips();
        boolean playAudio = moment.getMixAudio();

        Clip first = null;
        long start = 0;
        int count = 0;


        // Clips whose starts are at most one second apart are merged into one video clip
        for (int i = 0; i < segments.size(); i++) {
            Clip current = segments.get(i);

            if (first == null) {
                first = current;
                start = current.getStart();
                count = 1;
            } else {
                count++;
            }

            // A run closes at the last clip, or when the next start jumps by more than one.
            if (i == segments.size() - 1 || segments.get(i+1).getStart()-current.getStart() > 1) {
                long duration = count * 1000000L;
                long sourceOffset = start * 1000000L;
                // For a 9,400 ms source, the run at 8 leaves 9,400,000 − 9,000,000 = 400,000, so
                // that clip grows to 1,400,000. A negative tail, from a run reaching past the
                // source end, shortens the clip so it ends there.
                long tailDuration = moment.getMediaItem().getDurationMillis() * 1000L - (sourceOffset + duration);
                // Less than a second of source left after this clip: extend the clip to cover it
                if (tailDuration < 1000000)
                    duration += tailDuration;

                ClipInfoVideo clip = new ClipInfoVideo(
                    moment.getWorkingUri(),
                    currentOffset,
                    duration,
                    1.0f,
                    moment.getCropRect(),
                    sourceOffset,
                    moment.getUserRotation(),
                    moment.getNaturalRotation(),
                    moment.getTexts(),
                    moment.getMediaItem().getInvertXAxis());

                // The audio clip covers the same span as the video clip; its last flag is the
                // inverse of the moment's mix-audio setting.
                ClipInfoAudio audioClip = new ClipInfoAudio(
                    moment.getWorkingUri(),
                    currentOffset,
                    duration,
                    1.0f,
                    sourceOffset,
                    !playAudio);

                instructions.add(new Instruction(clip, currentTrack, audioClip));

                if (currentTrack == VideoTrackType.VIDEO_A) {
                    videoClipsA.add(clip);
                    currentTrack = VideoTrackType.VIDEO_B;
                } else {
                    videoClipsB.add(clip);
                    currentTrack = VideoTrackType.VIDEO_A;
                }

                audioClips.add(audioClip);
                currentOffset += duration;
                totalDuration += duration;
                first = null;
            }
        }
    }

    public Playbook(CreationMelribex melribex) {
        List<CreationMoment> moments = melribex.getMoments();

        currentOffset = 0;
        currentTrack = VideoTrackType.VIDEO_A;

        for (CreationMoment moment : moments) {
            if (moment.getMediaItem().isVideo()) {
                addVideoMoment(moment);
            } else {
                // Photo length comes from the moment rather than the media item and is scaled from
                // milliseconds to microseconds. The image used is the resized cache file, not the
                // source.
                long duration = moment.getDurationMillis() * 1000L;
                Uri resizedFile = CreationMomentsCache.getInstance().getCacheUriForMoment(moment);
                ClipInfoPhoto clip = new ClipInfoPhoto(
                    resizedFile,
                    currentOffset,
                    duration,
                    moment.getCropRect(),
                    moment.getUserRotation(),
                    moment.getTexts(),
                    moment.getMediaItem().getInvertXAxis());


                photoClips.add(clip);
                // The paired audio clip has no URI, and its flag is set as for a video whose audio
                // is not mixed.
                ClipInfoAudio audioClip = new ClipInfoAudio(null, currentOffset, duration, 1.0f, 0, true);
                audioClips.add(audioClip);

                currentOffset += duration;
                totalDuration += duration;

                instructions.add(new Instruction(clip, VideoTrackType.PHOTO, audioClip));
            }
        }

        if (melribex.hasAudio()) {
            // Starts at 0 and lasts totalDuration, so it covers every moment; the music offset is
            // scaled from milliseconds to microseconds.
            audioTrack = new ClipInfoAudio(Uri.fromFile(melribex.getAudioInfo().getFile()), 0, totalDuration, 1.0f, melribex.getAudioInfo().offset * 1000L, false);
        } else {
            audioTrack = null;
        }
    }
}
