/*
 * Builds a plain-text diagnostic report of app, device, memory and storage details, and reads the
 * device's own line number through TelephonyManager and libphonenumber. getPhoneNumber and
 * getCountryCode both rely on getLocalPhoneNumber, which turns any lookup or parse error into
 * null, so callers get null rather than an exception when no number is available.
 */
package com.dalviza.melribex.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

public class DeviceInformation {
    /**
     * Private so the class is used only through its static methods.
     */
    private DeviceInformation() {}

    public static String buildReport(Activity activity) {
        // 400 is only the initial capacity; the buffer grows as needed.
        StringBuffer report = new StringBuffer(400);

        report.append("App Name:")
                .append(activity.getString(R.string.fg_string_app_name))
                .append("\nApp Build:")
                .append(Android.getVersionCode())
                .append("\nManufacturer:")
                .append(Build.MANUFACTURER)
                .append("\nModel:")
                .append(Build.MODEL)
                .append("\nAPI Version:")
                .append(Build.VERSION.SDK_INT)
                .append("\nLanguage:")
                .append(Locale.getDefault().getLanguage())
                .append("\nCountry:")
                .append(Locale.getDefault().toString())
                .append("\nCarrier:")
                .append(((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());

        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm from the activity's default display, so the resolution is in raw pixels of that
        // display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        report.append("\nScreen Resolution:")
                .append(dm.widthPixels + "x" + dm.heightPixels)
                .append("\nDevice Orientation:Portrait\n");

            Pair p;

            // ActivityManager.MemoryInfo.totalMem needs API 16, so older releases report
            // "Unknown".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);
                // Byte counts are divided by 1,000,000, e.g. 2,000,000,000 bytes gives "2000.0".
                p = new Pair(String.valueOf((double)mi.totalMem / 1000000D),
                             String.valueOf((double)mi.availMem / 1000000D));
            } else {
                p = new Pair("Unknown", "Unknown");
            }

            report.append("Total Memory:")
                    .append((String)p.first)
                    .append("\nUser Memory:")
                    .append((String)p.second)
                    .append("\n");

            // StatFs.getTotalBytes and getAvailableBytes need API 18; older releases report
            // "Unknown".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Measures the volume holding the external storage directory.
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                p = new Pair(String.valueOf((double)stat.getTotalBytes() / 1000000D) + " MB",
                             String.valueOf((double)stat.getAvailableBytes() / 1000000D) + " MB");
            } else {
                p = new Pair("Unknown", "Unknown");
            }

            report.append("Total Disk Space:")
                    .append((String)p.first)
                    .append("\nFree Disk Space:")
                    .append((String)p.second)
                    .append("\n");

        return report.toString();
    }

    /**
     * Retrieve the device's local phone number as a string compatible with E.164.
     * Returns null if we can't find a phone number.
     */
    @Nullable
    public static String getPhoneNumber() throws NumberParseException {
        Phonenumber.PhoneNumber mobileNumber = getLocalPhoneNumber();

        // Null covers both a missing line number and one that could not be parsed.
        if (mobileNumber == null) {
            return null;
        }

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String mobileString = phoneUtil.format(mobileNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
        // The plus is stripped to match the digits-only form used for contacts, e.g.
        // "+14155550123" becomes "14155550123".
        if (mobileString.startsWith("+")) {
            mobileString = mobileString.substring(1);
        }
        return mobileString;
    }

    /**
     * @return The country code on the device's local phone number as a string,
     * or null if we can't find it.
     */
    @Nullable
    public static String getCountryCode() throws NumberParseException {
        Phonenumber.PhoneNumber mobileNumber = getLocalPhoneNumber();
        // The numeric calling code as text, e.g. 1 gives "1".
        return mobileNumber == null ? null : String.valueOf(mobileNumber.getCountryCode());
    }

    private static Phonenumber.PhoneNumber getLocalPhoneNumber() throws NumberParseException {
        TelephonyManager tMgr =(TelephonyManager)MelribexApplication.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);

        Phonenumber.PhoneNumber mobileNumber = null;

        try {
            // getLine1Number can return null or an unparseable value; any exception here is
            // caught, leaving mobileNumber null, and numbers lacking a prefix are read as US.
            mobileNumber = PhoneNumberUtil.getInstance().parse(tMgr.getLine1Number(), "US");
        } catch (Exception ex) {}

        return mobileNumber;
    }
}
