/*
 * Collects properties of the basic-info step in one static JSONObject that all callers share, then
 * sends it as the "Basic Info Completed" event. setProperty and ensureIntProperty create the
 * object on first use, and reset replaces it with an empty one. Before sending, trackCompleted
 * sets Profile Photo Added to false when it is missing. Keys are the Property names with
 * underscores turned into spaces.
 */
package com.dalviza.melribex.tracking;

import com.dalviza.melribex.util.Tracking;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicInfoCompleted {

    static private JSONObject info = null;

    public enum Profile_Photo_Source_Values {
        Facebook, Twitter, Instagram, Library
    }

    public enum Reserved_Username_Method_Values {
        Twitter, Instagram
    }

    public enum Property {

        Email_Attempts, Username_Attempts,

        Username_Reserved, Instagram_Name_Reserved, Twitter_Name_Reserved,
        Reserved_Username_Method,

        Profile_Photo_Added, Profile_Photo_Source;

        @Override
        public final String toString() {
            // E.g. Username_Attempts becomes "Username Attempts", the key stored in the JSON.
            return name().replace('_', ' ');
        }
    }

    /**
     * Leaves the key holding an integer: an Integer already there is kept, while a missing key or
     * a value of any other type is written as 0.
     */
    static public void ensureIntProperty(Property p) {
        if (info == null) reset();
        int count = 0;
        try {
            // get throws JSONException when the key is absent, which lands in the catch with count
            // still 0.
            Object value = info.get(p.toString());
            if (Integer.class.isAssignableFrom(value.getClass())) {
                count = Integer.class.cast(value);
            }
        }
        catch (JSONException e) {
            // Nothing to do, count gets initialized to 0
            // No attempts to use the property was made
        }

        try {
            info.put(p.toString(), count);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static public void setProperty(Property p, Object value) {
        if (info == null) reset();
        try {
            info.put(p.toString(), value);

            // A non-null photo source also records Profile Photo Added as true; a null source
            // leaves that flag untouched.
            if (p == Property.Profile_Photo_Source && value != null) {
                setProperty(Property.Profile_Photo_Added, true);
            }
        }
        catch (JSONException e) {
        }
    }

    static public void reset() {
        info = new JSONObject();
    }

    static public void trackCompleted() {

        for (Property p : Property.values()) {
            // Only Profile_Photo_Added has a case; the other properties go out as stored, and
            // missing keys stay absent.
            switch (p) {
                case Profile_Photo_Added:
                    if (!info.has(p.toString())) {
                        try {
                            info.put(p.toString(), false);
                        }
                        catch (JSONException e) {
                            // This shouldn't happen
                        }
                    }
                    break;
            }
        }

        Tracking.trackMpEvent("Basic Info Completed", info);
    }
}
