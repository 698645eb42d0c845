/*
 * Gathers static text helpers for the app. They cover blank-aware null handling and comparison,
 * joining, @mention extraction, and relative "time ago" labels built from app string resources.
 * There are also random ids, URL-token substitution, HMAC-SHA1 and locale-aware number formatting.
 * findWordBounds locates the whitespace-delimited word around a cursor position, and replaceWordAt
 * relies on it for in-place editing. Throughout the class, "empty" means null or whitespace-only,
 * as decided by trimToNull.
 */
package com.dalviza.melribex.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Pair;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;

import java.security.GeneralSecurityException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Strings {
    /**
     * A mention is "@" followed by ASCII letters, digits, "-" or "_". Any other character ends it.
     */
    private static final Pattern MENTION_PATTERN = Pattern.compile("(@[A-Za-z0-9\\-_]+)");

    public static String getExtensionOrDefault(Uri uri, String dflt) {
        String result = dflt;
        String scheme = (uri == null) ? null : uri.getLastPathSegment();
        // Takes the text from the last dot onward, dot included, so "a.b.mp4" gives ".mp4". A
        // segment with no dot, or a null Uri, gives dflt.
        if ( scheme != null && !scheme.contains("/") ) {
            int dot = scheme.lastIndexOf(".");
            if ( dot != -1 ) {
                result = scheme.substring(dot);
            }
        }

        return result;
    }

    public static boolean isNotBlank(String string) {
        return string != null  && string.trim().length() > 0;
    }

    public static String join(CharSequence delimiter, CharSequence... elements) {
        Stream<CharSequence> es = Stream.of(elements);

        return es.collect(Collectors.joining(delimiter, "", ""));
    }

    public static String join(Collection<String> elements, String delimiter) {
        StringBuilder stringBuilder = new StringBuilder();
        // Puts the delimiter before every element except the first, so an empty collection gives
        // "".
        boolean hasJoined = false;
        for (String s : elements) {
            if (!hasJoined) {
                hasJoined = true;
            }
            else {
                stringBuilder.append(delimiter);
            }

            stringBuilder.append(s);
        }

        return stringBuilder.toString();
    }

    public static List<String> extractMentions(String message) {
        Matcher m = MENTION_PATTERN.matcher(message);
        List<String> mentions = new ArrayList<>();

        while ( m.find() ) {
            // Group 1 keeps the "@". For "hi @bob-1 and @x_y!" the result is ["@bob-1", "@x_y"],
            // in order of appearance, with repeats kept.
            mentions.add( m.group(1) );
        }

        return mentions;
    }

    public static String getTimeAgo(long flipTime) {
        long localNowMillis = System.currentTimeMillis();

        long millis = localNowMillis - flipTime;

        if(millis < 0) {
            Log.w("FG/Strings", "Timestamp cannot be in the future!");
            // A future timestamp is logged and shown as one second ago.
            millis = 1000;
        }

        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long days = TimeUnit.MILLISECONDS.toDays(millis);

        Context context = MelribexApplication.getAppContext();
        String res;
        // Picks the largest unit that fits. For example, 90 minutes fails minutes < 60 but hours
        // is 1, so the hour label receives 1. For 20 days the week label receives 20 / 7 = 2.
        if ( seconds < 60 ) {
            res = context.getString(R.string.fg_string_second_abbreviation, seconds);
        } else if ( minutes < 60 ) {
            res = context.getString(R.string.fg_string_minute_abbreviation, minutes);
        } else if ( hours < 24 ) {
            res = context.getString(R.string.fg_string_hour_abbreviation, hours);
        } else if ( days < 7 ) {
            res = context.getString(R.string.fg_string_day_abbreviation, days);
        } else if ( days < 4 * 7 ) {
            res = context.getString(R.string.fg_string_week_abbreviation, days / 7);
        } else {
            Date date = new Date(flipTime);
            // From 28 days on, the date is shown as month and day in US English, whatever the app
            // language.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd", Locale.US);
            res = dateFormat.format(date);
        }

        return res;
    }

    public static boolean isEmpty(String str) {
        return trimToNull(str) == null;
    }

    /**
     * The opposite of isEmpty: true for text with at least one non-blank character.
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static int compareNullSafe(String s1, String s2) {
        // Null and blank strings rank before any other text and equal each other. Non-blank
        // strings compare untrimmed, so " a" differs from "a".
        if ( isEmpty(s1) && isEmpty(s2) ) {
            return 0;
        } else if ( isEmpty(s1) ) {
            return -1;
        } else if ( isEmpty(s2) ) {
            return 1;
        } else {
            return s1.compareTo(s2);
        }
    }

    public static boolean equalsNullSafe(String s1, String s2) {
        return compareNullSafe(s1, s2) == 0;
    }

    public static int lengthOrZero(String str) {
        // A non-blank string reports its untrimmed length, spaces included.
        return (isEmpty(str)) ? 0 : str.length();
    }

    /**
     * Null for null, empty or blank text; any other text is returned unchanged.
     */
    public static String emptyToNull(String str) {
        return isEmpty(str) ? null : str;
    }

    public static String trimToNull(String str) {
        // Returns the trimmed text rather than the original, so "  x " gives "x".
        String ts = str == null ? null : str.trim();
        return ts == null || ts.length() == 0 ? null : ts;
    }
    public static String trimToEmpty(String str) {
        String ts = str == null ? "" : str.trim();
        if (ts.length() == 0) {
            ts = "";
        }

        return ts;
    }

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Builds 32 characters, each picked uniformly from the 62 letters and digits in CHARS, using a
     * new java.util.Random on each call.
     */
    public static String randomId() {
        Random rand = new Random();
        int length = 32;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(rand.nextInt(CHARS.length())));
        }

        return sb.toString();
    }

    /**
     * Replaces every "{name}" in template with value (URL-encoded), e.g. ("a?id={id}", "id", "7")
     * gives "a?id=7".
     */
    public static String replaceToken(String template, String name, String value) {
        return template.replace("{" + name + "}", android.net.Uri.encode(value == null ? "" : value));
    }

    /**
     * The text as a hashtag: "#" followed by its letters and digits, e.g. "Daft Punk" gives
     * "#DaftPunk".
     */
    public static String toHashtag(String text) {
        final StringBuilder sb = new StringBuilder("#");
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static byte[] hmacSha1(byte[] value, String key) {
        try {
            // key.getBytes() uses the platform default charset. Any algorithm or key failure is
            // rethrown as IllegalArgumentException.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(keySpec);
            return mac.doFinal(value);
        } catch (GeneralSecurityException gse) {
            throw new IllegalArgumentException("Failed to generate HMAC : " + gse.getMessage());
        }
    }

    public static String formatNumber(Number num) {
        // Uses the app configuration's locale when a context is available and US English
        // otherwise. The number is cut to int first, so 1234.9 gives "1,234" in US English, and
        // null gives "0".
        return NumberFormat
                .getNumberInstance(
                        Optional.ofNullable(MelribexApplication.getAppContext())
                                .map(Context::getResources)
                                .map(Resources::getConfiguration)
                                .map(c -> c.locale)
                                .orElse(Locale.US))
                .format(Optional.ofNullable(num).map(Number::intValue).orElse(Integer.valueOf(0)));
    }

    // Returns (start, end, word)
    public static Tuple3<Integer, Integer, String> findWordBounds(String s, int pos) {
        final int length = s.length();
        // pos may equal the length, which means a cursor placed after the last character.
        if (pos < 0 || pos > length) {
            throw new IndexOutOfBoundsException("Cursor must be within the text");
        }

        int start = pos;
        int end = pos;

        // When the cursor sits on whitespace or at the end, it steps back one character to look
        // for a word ending just before it. In "hi there" at pos 2, this yields (0, 2, "hi").
        if (start > 0 && (end == length || (end < length && Character.isWhitespace(s.charAt(end))))) {
            --start;
        }

        while (start > 0 && start < length && !Character.isWhitespace(s.charAt(start))) {
            --start;
        }

        // Moves forward past the whitespace that stopped the backward scan. In "hi there" at pos
        // 5, start goes down to 2 and then to 3, and the result is (3, 8, "there").
        if (start > 0 && start < length && Character.isWhitespace(s.charAt(start))) {
            ++start;
        }

        while (end < length && !Character.isWhitespace(s.charAt(end))) {
            ++end;
        }

        return Tuple3.of(start, end, s.substring(start, end));
    }

    public static Pair<String, Integer> replaceWordAt(int pos, String original, String replacement) {
        Tuple3<Integer, Integer, String> bounds = findWordBounds(original, pos);
        final int originalLength = original.length();
        final int astart = bounds.a;
        final int aend = bounds.b;

        // This only sizes the builder; the text length follows from the appends below.
        StringBuilder builder = new StringBuilder(originalLength + aend - astart + replacement.length());

        if (astart > 0) {
            builder.append(original.substring(0, astart));
        }

        builder.append(replacement);
        // The cursor lands just after the replacement. Replacing at pos 5 in "hi there" with
        // "world" gives ("hi world", 8).
        int newCursorPos = builder.length();

        if (aend < originalLength) {
            builder.append(original.substring(aend));
        }

        return Pair.create(builder.toString(), newCursorPos);
    }

    public static String capitalize(String input) {
        if (input == null || input.length() <= 0) {
            return input;
        }

        StringBuilder sb = new StringBuilder(input);
        // Only the first character changes; the rest keeps its case.
        sb.setCharAt(0, Character.toUpperCase(input.charAt(0)));
        return sb.toString();
    }

    public static String formatAbbreviated(long number, int decimalPlaces) {
        if(number == 0) {
            return String.valueOf(number);
        }

        // With decimalPlaces 2 the pattern is "###.##". Trailing zeros are not shown, so 1.0
        // prints as "1".
        final StringBuilder decimalFormat = new StringBuilder("###");
        if(decimalPlaces > 0) {
            decimalFormat.append(".");
        }

        for(int i = 0; i < decimalPlaces; ++i) {
            decimalFormat.append("#");
        }

        final DecimalFormat format = new DecimalFormat(decimalFormat.toString());
        final String [] magnitudes = new String [] { "", "K", "M", "B", "T", "Quad", "Quin" };

        int power = 0;
        // Steps power by 3 until 10^power exceeds number. For 1500 it stops at 6, giving
        // indexPower 3, 1.5 and "K". Numbers below 1 are outside what the magnitudes table
        // handles.
        while (Math.pow(10, power) <= number) {
            power = power + 3;
        }

        final int indexPower = power - 3;
        final double calculatedValue = number / Math.pow(10, indexPower);
        String formattedValue = format.format(calculatedValue);

        // Cut the value to 4 characters, dropping a trailing decimal point
        if(formattedValue.length() > 4) {
            formattedValue = formattedValue.substring(0, 4);
            if(formattedValue.charAt(3) == '.') {
                formattedValue = formattedValue.replace(".", "");
            }
        }
        return formattedValue + magnitudes[indexPower / 3];
    }


}
