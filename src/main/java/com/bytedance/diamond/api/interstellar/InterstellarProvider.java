/*
 * Serves the app's stored device token to other readers through a content provider query. The
 * token is read from InterstellarSettings and passed through SimpleCipher.encrypt, and the result
 * is returned as a single row in a one-column cursor. onCreate builds the URI matcher, so query
 * depends on onCreate having run first. Insert, update, delete and getType do nothing and return
 * null or 0.
 */
package com.bytedance.diamond.api.interstellar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bytedance.diamond.api.utils.cipher.SimpleCipher;

public class InterstellarProvider extends ContentProvider {

    public static final int CODE_DEVICE_TOKEN = 1;

    public static final String PATH_DEVICE_TOKEN = "device_token";

    public static final String COLUMN_DEVICE_TOKEN = "device_token";

    private UriMatcher mUriMatcher;

    @Override
    public boolean onCreate() {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The authority is the package name followed by ".Interstellar". Only the device_token
        // path under that authority maps to CODE_DEVICE_TOKEN; every other URI yields NO_MATCH.
        mUriMatcher.addURI(getContext().getPackageName() + ".Interstellar", PATH_DEVICE_TOKEN, CODE_DEVICE_TOKEN);
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
            @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        MatrixCursor deviceTokenCursor;
        switch (mUriMatcher.match(uri)) {
            case CODE_DEVICE_TOKEN:
                byte[] encryptedDeviceToken = SimpleCipher.encrypt(
                        InterstellarSettings.getInstance(getContext()).getDeviceToken());
                deviceTokenCursor = new MatrixCursor(new String[]{COLUMN_DEVICE_TOKEN}, 1);
                // The encrypted bytes become a String through the platform default charset, so
                // readers must turn it back to bytes with the same charset.
                deviceTokenCursor.addRow(new String[]{new String(encryptedDeviceToken)});
                return deviceTokenCursor;
        }
        // An unmatched URI still gets a cursor with the same column but no rows, never null.
        deviceTokenCursor = new MatrixCursor(new String[]{COLUMN_DEVICE_TOKEN}, 1);
        return deviceTokenCursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        return 0;
    }
}
