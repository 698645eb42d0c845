/*
 * Offers a fixed set of timer lengths in a bottom sheet. show builds one centred, padded TextView
 * for each entry of timerOptions. Each option's click goes through onTimerSelected, which passes
 * the seconds to the caller's action and then cancels the sheet.
 */
package com.dalviza.melribex.creation.camera;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.BottomSheetDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalviza.melribex.R;

import rx.functions.Action1;

public class CameraTimerSelectionDialog
{
    /**
     * Values are seconds. 0 uses the timer-off string, and the others fill the seconds format
     * string.
     */
    private static int[] timerOptions = {0, 2, 5, 10, 20};
    
    /**
     * Shows the timer choices in a bottom sheet, the current one (currentMillis) in bold. Picking
     * one reports its seconds to action and closes the sheet.
     */
    public static void show(final Context context, final long currentMillis, final Action1 action) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.fg_camera_timer_option_padding);
        for (final int seconds : timerOptions) {
            TextView option = new TextView(context);
            option.setText(seconds == 0
                    ? context.getString(R.string.fg_string_timer_off)
                    : context.getString(R.string.fg_string_timer_seconds, seconds));
            option.setGravity(Gravity.CENTER);
            option.setPadding(padding, padding, padding, padding);
            // The current setting is in milliseconds, so 5000 bolds the 5 second option. A value
            // not in the list bolds nothing.
            if (seconds * 1000L == currentMillis) {
                option.setTypeface(Typeface.DEFAULT_BOLD);
            }
            option.setOnClickListener(v -> onTimerSelected(action, seconds, dialog));
            list.addView(option);
        }
        dialog.setContentView(list);
        dialog.show();
    }

    static void onTimerSelected(final Action1 action, final int seconds, final BottomSheetDialog dialog) {
        // action receives the seconds as a boxed Integer, before the sheet is cancelled.
        action.call(seconds);
        dialog.cancel();
    }
}
