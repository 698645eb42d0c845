/*
 * Reports a completed upload with a broad summary of how the video was made: duration, clip and
 * moment counts, music source, share of video, prefab, aspect ratio, people tags, hashtag,
 * filters, privacy and whether a caption was written. Both melribex objects are held by reference
 * and read only inside sendEvent. sendEvent first settles the caption and id, then derives the
 * text labels, then sends the full set through trackAmplitudeArgs and trackAppboyArgs and a
 * smaller set through trackAnswers. Many values come from CreationFlipagrams helpers applied to
 * the creation melribex.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexStatus;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class UploadToMelribexCompleteEvent extends AbstractMetricsEvent
{
    private final String eventName;
    private final CreationMelribex creationMelribex;
    private final Melribex melribex;

    /**
     * cMelribex must be non-null because sendEvent dereferences it unconditionally. melribex may
     * be null.
     */
    public UploadToMelribexCompleteEvent(CreationMelribex cMelribex, Melribex melribex){
        eventName = "Upload to Melribex Complete";
        // Stored by reference, so every value sent reflects the creation melribex as it is when
        // sendEvent runs, not as it was at construction.
        this.creationMelribex = cMelribex;
        this.melribex = melribex;
    }

    @Override
    protected final void sendEvent() {
        // When the server melribex is present, its caption and id replace the local ones.
        // Otherwise the creation melribex's values are sent.
        RichText caption = this.creationMelribex.getCaption();
        if(melribex != null)
            caption = melribex.getCaption();

        // The id follows the same rule as the caption, so a server melribex whose id is null sends
        // a null id rather than the local one.
        String id = this.creationMelribex.getId();
        if(melribex != null)
            id = melribex.getId();

        // Get hash tag
        String hashtag = joinTexts(this.creationMelribex.getCaption(), caption);

        // Get filters
        String filterUsed  = "None";
        // A missing basic filter info sends "None"; otherwise its filterName is sent as is.
        if(creationMelribex.getBasicFilterInfo() != null){filterUsed = this.creationMelribex.getBasicFilterInfo().filterName;}
        String vibeUsed    = "None";
        if(creationMelribex.getVibeFilterInfo() != null){vibeUsed = this.creationMelribex.getVibeFilterInfo().filterName;}
        String privacy = "Public";
        // Only MelribexStatus.HIDDEN maps to "Hidden"; every other status, null included, sends
        // "Public".
        if(creationMelribex.getStatus() == MelribexStatus.HIDDEN){privacy = "Hidden";}
        boolean captionAdded = false;
        // Checks only the creation melribex's caption, even when the server caption replaced it
        // above; empty text gives false.
        if (this.creationMelribex.getCaption().getText().length() > 0) {
            captionAdded = true;
        }

        // lengthSeconds uses integer division, so 12,999 ms sends 12. The hashtag comes from
        // joinTexts on the creation caption and the chosen caption; when melribex is null both
        // arguments are the same caption object. The people tag count adds contact tags and user
        // tags, so 2 and 3 send 5.
        trackAmplitudeArgs("Upload to Melribex Complete",
                "melribexId",                      id,
                "lengthSeconds",                    CreationFlipagrams.totalDurationMillis(creationMelribex)/1000,
                "Use Video",                        CreationFlipagrams.hasAnyClips(creationMelribex),
                "Music Source",                     CreationFlipagrams.audioSource(creationMelribex),
                "Percent Video",                    CreationFlipagrams.videoDurationRatio(creationMelribex),
                "Total Original Video Length",      CreationFlipagrams.videoSourceDurationSeconds(creationMelribex),
                "Total Included Video Length",      CreationFlipagrams.videoDurationSeconds(creationMelribex),
                "Videos Added",                     CreationFlipagrams.totalClipCount(creationMelribex),
                "Prefab",                           creationMelribex.getPrefabName(),
                "Aspect Ratio Used",                creationMelribex.getDimension().name(),
                "Number of Moments Used",           creationMelribex.getMomentCount(),
                "Number of People Tags ",           creationMelribex.getContactTags().size() + creationMelribex.getUserTags().size(),
                "Hashtag",                          hashtag,
                "Filter Used",                      filterUsed,
                "Vibe Used",                        vibeUsed,
                "Privacy",                          privacy,
                "Caption Added",                    captionAdded
        );

        // Sends the same keys and values as the call above; a change to one list has to be copied
        // to the other to keep the two reports in step.
        trackAppboyArgs("Upload to Melribex Complete",
                "melribexId",                      id,
                "lengthSeconds",                    CreationFlipagrams.totalDurationMillis(creationMelribex)/1000,
                "Use Video",                        CreationFlipagrams.hasAnyClips(creationMelribex),
                "Music Source",                     CreationFlipagrams.audioSource(creationMelribex),
                "Percent Video",                    CreationFlipagrams.videoDurationRatio(creationMelribex),
                "Total Original Video Length",      CreationFlipagrams.videoSourceDurationSeconds(creationMelribex),
                "Total Included Video Length",      CreationFlipagrams.videoDurationSeconds(creationMelribex),
                "Videos Added",                     CreationFlipagrams.totalClipCount(creationMelribex),
                "Prefab",                           creationMelribex.getPrefabName(),
                "Aspect Ratio Used",                creationMelribex.getDimension().name(),
                "Number of Moments Used",           creationMelribex.getMomentCount(),
                "Number of People Tags ",           creationMelribex.getContactTags().size() + creationMelribex.getUserTags().size(),
                "Hashtag",                          hashtag,
                "Filter Used",                      filterUsed,
                "Vibe Used",                        vibeUsed,
                "Privacy",                          privacy,
                "Caption Added",                    captionAdded
        );

        // Answers gets a smaller set with no id, hashtag, filter, vibe, privacy or caption, and
        // with the counts and lengths as long or int.
        trackAnswers("Upload to Melribex Complete", "lengthSeconds", CreationFlipagrams.totalDurationMillis(creationMelribex) /1000,
                "Use Video",                        CreationFlipagrams.hasAnyClips(creationMelribex),
                "Music Source",                     CreationFlipagrams.audioSource(creationMelribex),
                "Percent Video",                    CreationFlipagrams.videoDurationRatio(creationMelribex),
                "Total Original Video Length",      CreationFlipagrams.videoSourceDurationSeconds(creationMelribex),
                "Total Included Video Length",      CreationFlipagrams.videoDurationSeconds(creationMelribex),
                "Videos Added",                     CreationFlipagrams.totalClipCount(creationMelribex),
                "Prefab",                           creationMelribex.getPrefabName(),
                "Aspect Ratio Used",                creationMelribex.getDimension().name(),
                "Number of People Tags ",           creationMelribex.getContactTags().size() + creationMelribex.getUserTags().size(),
                "Number of Moments Used",           creationMelribex.getMomentCount()
        );

    }
}
