package com.dalviza.melribex.util;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import com.crashlytics.android.Crashlytics;

import java.io.File;

public class Uris {

    @Nullable
    public static Uri toUri(@Nullable final String uri) {
        Uri result = null;
        if (uri != null) {
            String uriString = uri;
            if (!uriString.startsWith("http://") && !uriString.startsWith("https://")) {
                uriString = "http://" + uriString;
            }
            result = Uri.parse(uriString);
        }
        return result;
    }

    /**
     * Returns true if the URI contains a query parameter with the corresponding value.
     *
     * @param uri to be examined
     * @param key key of the query param
     * @param value value of the query param
     * @return true if the URI has the query param value, false otherwise
     */
    public static boolean hasQueryValue(final Uri uri, final String key, final String value) {
        final String existingValue = uri.getQueryParameter(key);
        // An absent or empty parameter never matches, even when value is empty.
        return !Strings.isEmpty(existingValue) && existingValue.equals(value);
    }

    public static boolean isSameUri(final Uri lhs, final Uri rhs) {
        // Two nulls are not the same URI.
        return lhs != null && rhs != null && lhs.equals(rhs);
    }

    public static Uri getFileUri(Context context, File file) {
        Uri fileUri;
        try {
            // The authority must match the FileProvider declared for the app.
            fileUri = FileProvider.getUriForFile(context, "com.dalviza.melribex.fileprovider", file);
        } catch (Exception e) {
            Crashlytics.log("Crashing in FileProvider.getUriForFile, trying Uri.fromFile");
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }
}
