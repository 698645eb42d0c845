/*
 * Date helpers that work in UTC: the current instant, parsing "yyyy-MM-dd HH:mm:ss.SSS" strings as
 * UTC, wrapping epoch milliseconds, and converting the gap between two dates into a chosen unit.
 */
package com.dalviza.melribex.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Utility class for dates and times
 */
public class Dates {
  @SuppressLint("SimpleDateFormat")
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  private static final TimeZone utcZone = TimeZone.getTimeZone("UTC");

  static {
    // Without this zone, parsed strings would be read in the device's default zone.
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  public static Date now() {
    final Calendar cal = Calendar.getInstance(utcZone);
    return cal.getTime();
  }

  /**
   * Antipattern: this is not thread safe.
   */
  public static Date parseDate(String dateStr) throws ParseException {
    return dateFormat.parse(dateStr);
  }

  public static Date fromMillis(long time) {
    return new Date(time);
  }

  public static long durationBetween(Date start, Date end, TimeUnit unit) {
    // TimeUnit.convert truncates, e.g. 1500 ms in SECONDS gives 1, and the result is negative when
    // end is before start.
    return unit.convert(end.getTime() - start.getTime(), TimeUnit.MILLISECONDS);
  }
}
