/*
 * Builds Rx functions that move one object to and from a single JSON-encoded column.
 * jsonColumnReader returns a Func1 that reads the column from a cursor row and decodes it with the
 * shared Json mapper. jsonValuesWriter returns a Func1 that encodes an object into a fresh
 * ContentValues under that column and then lets a caller-supplied mapper adjust the result. Any
 * decode or encode failure is rethrown as an unchecked RuntimeException.
 */
package com.dalviza.melribex.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.SQL;

import rx.functions.Func1;
import rx.functions.Func2;

public class Daos {

    static Object readJsonColumn(String columnName, Class<?> myClass, final Func2<Cursor, Object, Object> map, Cursor cursor) {
        final String value = SQL.getString(cursor, columnName);
        // A null column yields null without parsing and without calling map.
        if (value == null) {
            return null;
        }
        Object result = null;
        try {
            result = Json.getMapper().readValue(value, myClass);
        } catch (Exception e) {
            throw new RuntimeException("Error parsing json", e);
        }
        return map.call(cursor, result);
    }

    public static <T extends Object> Func1<Cursor, T> jsonColumnReader(final Class<T> clazz, final String columnName) {
        // Uses an identity map, so the decoded object is returned as is. The raw casts adapt the
        // Object-typed helper to Func1 of Cursor and T.
        return (Func1) (Func1<Cursor, Object>) cursor -> readJsonColumn(columnName, clazz, (cursor1, object) -> object, cursor);
    }

    public static <T extends Object> Func1<T, ContentValues> jsonValuesWriter(final String columnName, final Func2<T, ContentValues, ContentValues> mapper) {
        return (Func1<T, ContentValues>) container -> writeJsonValues(columnName, mapper, container);
    }

    static ContentValues writeJsonValues(final String columnName, final Func2 mapper, Object value) {
        String writeValueAsString = null;
        try {
            writeValueAsString = Json.getMapper().writeValueAsString(value);
        } catch (Exception e) {
            throw new RuntimeException("Error parsing json", e);
        }
        ContentValues cv = new ContentValues();
        cv.put(columnName, writeValueAsString);
        // The mapper receives the original value and values holding only the JSON column, and its
        // return becomes the result. ContentValuesIdentity, for example, returns those values
        // unchanged.
        return (ContentValues) mapper.call(value, cv);
    }

}
