/*
 * Serves an in-memory, one-table SQLite store as the platform's media provider in tests. install
 * registers it under MediaStore's authority. addPhoto writes a real JPEG file and inserts its row
 * through the provider's own insert. Queries, updates and deletes all go to the same files table,
 * whatever URI is given, so images, videos and audio share it and are told apart by media_type.
 */
package com.dalviza.melribex.creation;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's media store for a test: an in-memory table of the files the app lists (images,
 * videos, audio), served under the "media" authority, so the app's MediaStore queries see the rows
 * a test adds.
 */
public class DeviceMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    /**
     * Robolectric creates the provider and calls onCreate, so db is ready once this returns.
     */
    static DeviceMediaStore install() {
        return Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lives only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table files (_id integer primary key autoincrement, _data text, media_type integer,"
                + " date_added integer, mime_type text, datetaken integer, bucket_id text, bucket_display_name text,"
                + " width integer, height integer, duration integer, title text, artist text, album text, is_music integer)");
        return true;
    }

    /** Writes a 64x48 photo file under DCIM/Camera and lists it in the "Camera" album. */
    File addPhoto(String name, long dateTaken) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File file = new File(dir, name);
        // mkdirs runs before the write because DCIM/Camera may not exist yet under the test's
        // external storage directory.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 64x48 RGB image, matching the width and height put in the row below.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        // media_type 1 is MediaStore's image type.
        values.put("media_type", 1);
        values.put("mime_type", "image/jpeg");
        values.put("datetaken", dateTaken);
        // date_added is in seconds while datetaken is in milliseconds, so 2000 ms becomes 2.
        values.put("date_added", dateTaken / 1000);
        // Every photo gets the same bucket id, taken from the album name's hashCode, so all of
        // them fall in one "Camera" album.
        values.put("bucket_id", String.valueOf("Camera".hashCode()));
        values.put("bucket_display_name", "Camera");
        values.put("width", 64);
        values.put("height", 48);
        values.put("title", name);
        insert(MediaStore.Files.getContentUri("external"), values);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored, and no grouping or having clause is used.
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the given uri, for example ending in /1 for the first row.
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, selection, selectionArgs);
    }
}
