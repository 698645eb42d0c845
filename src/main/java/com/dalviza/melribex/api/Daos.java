/*
 * Builds Rx mapping functions that turn a database row into a model by deserializing one JSON text
 * column, and turn a model back into ContentValues by serializing it into that column. The public
 * factories only capture the column name and a callback, and the static helpers do the work. Each
 * callback receives the object just built, so callers can copy other columns in or out.
 */
package com.dalviza.melribex.api;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.SQL;
import com.crashlytics.android.Crashlytics;

import rx.functions.Func1;
import rx.functions.Func2;

public class Daos {
    public static <T> Func1<Cursor, T> cursorToObjectMapper(Class<T> type,
                                                            String payloadColumn,
                                                            Func2<Cursor, T, T> onObject) {
        // The unchecked cast is needed because parseJsonColumn works with a raw Class and returns
        // Object.
        return cursor -> (T)parseJsonColumn(payloadColumn, type, onObject, cursor);
    }

    public static <T> Func1<Cursor, T> jsonColumnMapper(Class<T> type, String payloadColumn) {
        // The identity callback ignores the row's other columns and returns the parsed model
        // unchanged.
        return cursorToObjectMapper(type, payloadColumn, (cursor, model) -> model);
    }

    public static <T> Func1<T, ContentValues> objectToContentValuesMapper(String payloadColumn,
                                                                          Func2<T, ContentValues, ContentValues> onContentValues) {
        return object -> writeJsonColumn(payloadColumn, onContentValues, object);
    }

    static ContentValues writeJsonColumn(String payloadColumn,
                                         Func2 onContentValues,
                                         Object model) {
        String payload;
        try {
            payload = Json.getMapper().writeValueAsString(model);
        } catch (Exception e) {
            throw new RuntimeException("Error parsing json", e);
        }
        ContentValues cv = new ContentValues();
        cv.put(payloadColumn, payload);
        // Whatever the callback returns becomes the result, so it may add columns to cv or hand
        // back a different ContentValues.
        return (ContentValues)onContentValues.call(model, cv);
    }

    static Object parseJsonColumn(String payloadColumn,
                                  Class type,
                                  Func2 onObject,
                                  Cursor cursor) {
        String json = SQL.getString(cursor, payloadColumn);
        Object model;
        // A null payload never reaches Jackson; the type must then have an accessible no-argument
        // constructor, or newInstance throws and is rethrown below.
        if (json == null) {
            // a missing payload yields a default instance without running the callback
            try {
                model = type.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("Error instantiating return class for null payload", e);
            }
        } else {
            try {
                model = Json.getMapper().readValue(json, type);
            } catch (Exception e) {
                // The raw JSON is stored with the crash report before the error is rethrown
                // unchecked, which ends the mapping for this row.
                Crashlytics.setString("payload_parse_error", json);
                Crashlytics.logException(e);
                throw new RuntimeException("Error parsing json", e);
            }
            // The callback's return value replaces the parsed model, so the callback can enrich it
            // from other columns or substitute it entirely.
            model = onObject.call(cursor, model);
        }
        return model;
    }
}
