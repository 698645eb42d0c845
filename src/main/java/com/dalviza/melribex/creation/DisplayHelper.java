/*
 * Formats a duration in seconds as minutes:seconds, with an unbounded hours prefix when needed.
 */
package com.dalviza.melribex.creation;

import java.util.Locale;

public class DisplayHelper
{

    public static String formatDuration(int duration)
    {
        int seconds = duration % 60;
        int minutes = (duration / 60) % 60;
        int hours = (duration / 3600);
        StringBuilder result = new StringBuilder();
        if (hours > 0) {
            result.append(hours).append(":");
        }
        // Minutes are zero-padded only after an hours prefix. 3725 gives 1:02:05, 125 gives 2:05,
        // and 90000 gives 25:00:00.
        if (!(result.length() == 0 || minutes >= 10)) {
            result.append("0");
        }
        result.append(minutes).append(":").append(String.format(Locale.US, "%02d", seconds));
        return result.toString();
    }

}
