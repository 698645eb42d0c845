package com.dalviza.melribex.util;

import android.support.annotation.NonNull;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeStamps {

    public static String formatTimeStamp(final String unformattedTime) {
        return Strings.getTimeAgo(TimeStamps.parseTimeStamp(unformattedTime));
    }

    /**
     * Unparseable input returns 0, the epoch, rather than throwing.
     */
    public static long parseTimeStamp(@NonNull final String unformattedTime) {
        // A new formatter per call because SimpleDateFormat is not thread-safe. Locale.US keeps
        // parsing independent of device locale; the server writes its dates in UTC.
        final DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        long result = 0L;
        try {
            Date rawDate = inputFormat.parse(unformattedTime);
            result = rawDate.getTime();
        } catch (ParseException e) {
            // No action required. These things happen.
        }
        return result;
    }

}
