/*
 * Starts a new melribex by showing a bottom sheet with three choices: pick moments, shoot a music
 * video, or cancel. Each choice's string resource id serves as both the sheet item id and the key
 * in CompositionDialogOnClickListener, so the two must match for a click to reach its action.
 */
package com.dalviza.melribex.manager;

import android.content.Context;
import android.os.Build;

import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.selectmusic.SelectMusicActivity;
import com.dalviza.melribex.dialog.CompositionDialogOnClickListener;
import com.dalviza.melribex.tracking.TrackingEvent;
import com.dalviza.melribex.tracking.events.MelribexStartedTrackingEvent;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Styles;
import com.cocosw.bottomsheet.BottomSheet;

public class NewMelribexController {
    /**
     * Below Lollipop, or with the composition dialog turned off, this runs onPhotoVideoMelribex
     * directly and sends no select-type event.
     */
    public static void showMelribexTypeDialog(final Context context, final MelribexStartedTrackingEvent trackingEvent, final Runnable onPhotoVideoMelribex) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Prefs.isCompositionDialogEnabled()) {
            final TrackingEvent type = new TrackingEvent();
            type.eventName = "Melribex Select Type";
            // Only the entry point and tab properties are copied from the start event, and each
            // one only when it is present.
            if (trackingEvent.properties.containsKey("Creation Entry Point")) {
                type.withProperty("Creation Entry Point", trackingEvent.properties.get("Creation Entry Point"));
            }
            if (trackingEvent.properties.containsKey("Tab")) {
                type.withProperty("Tab", trackingEvent.properties.get("Tab"));
            }
            // Tracked before the sheet appears, so it is counted even when the user then cancels.
            type.track();

            final CompositionDialogOnClickListener listener = new CompositionDialogOnClickListener();
            BottomSheet.Builder builder = new BottomSheet.Builder(context, R.style.BottomSheet_Dialog).listener(listener)
                    .sheet(R.string.fg_string_select_moments, Graphics.getTintedDrawable(R.drawable.fg_icon_photos_video, Styles.getIconColor()), context.getString(R.string.fg_string_select_moments))
                    .sheet(R.string.fg_string_shoot_music_video, Graphics.getTintedDrawable(R.drawable.fg_icon_shoot_music_video, Styles.getIconColor()), context.getString(R.string.fg_string_shoot_music_video))
                    .sheet(R.string.fg_string_cancel, Graphics.getTintedDrawable(R.drawable.fg_icon_x, Styles.getIconColor()), context.getString(R.string.fg_string_cancel));
            // The photo and video choice goes back to the caller's runnable. Unlike the music
            // choice, it tracks no flow-selected event here.
            listener.addListener(R.string.fg_string_select_moments, (dialog, which) -> onPhotoVideoMelribex.run());
            listener.addListener(R.string.fg_string_shoot_music_video, (dialog, which) -> {
                // Marks the start event with the Music Cam flow and tracks it before music
                // selection opens in the music-camera flow.
                trackingEvent.flowSelected("Music Cam").track();
                SelectMusicActivity.start(context, SelectMusicActivity.CreationFlowType.MUSIC_CAMERA);
            });
            // Cancel only closes the sheet and tracks nothing.
            listener.addListener(R.string.fg_string_cancel, (dialog, which) -> dialog.dismiss());
            builder.show();
        } else {
            onPhotoVideoMelribex.run();
        }
    }

}
