package com.dalviza.melribex.util;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.type.CollectionType;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Reading columns of the current row of a Cursor by name. A column that the cursor lacks reads
 * like a SQL NULL: the getters without a default give null, those with one give the default.
 */
public final class SQL {

    private SQL() {
    }

    /**
     * The column's index, or -1 when the cursor has no such column or the value is NULL.
     */
    private static int valueIndex(Cursor cursor, String column) {
        final int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return -1;
        }
        return index;
    }

    public static String getString(Cursor cursor, String column) {
        final int index = valueIndex(cursor, column);
        return index < 0 ? null : cursor.getString(index);
    }

    public static Long getLong(Cursor cursor, String column) {
        final int index = valueIndex(cursor, column);
        return index < 0 ? null : cursor.getLong(index);
    }

    public static long getLong(Cursor cursor, String column, long defaultValue) {
        final int index = valueIndex(cursor, column);
        return index < 0 ? defaultValue : cursor.getLong(index);
    }

    public static long getLongOrDefault(Cursor cursor, String column, long defaultValue) {
        return getLong(cursor, column, defaultValue);
    }

    /**
     * 0 for NULL.
     */
    public static int getInt(Cursor cursor, String column) {
        return getInt(cursor, column, 0);
    }

    public static int getInt(Cursor cursor, String column, int defaultValue) {
        final int index = valueIndex(cursor, column);
        return index < 0 ? defaultValue : cursor.getInt(index);
    }

    public static Integer getInteger(Cursor cursor, String column) {
        final int index = valueIndex(cursor, column);
        return index < 0 ? null : cursor.getInt(index);
    }

    /**
     * 0 for NULL.
     */
    public static float getFloat(Cursor cursor, String column) {
        final int index = valueIndex(cursor, column);
        return index < 0 ? 0f : cursor.getFloat(index);
    }

    /**
     * Booleans are stored as integers: any value but 0 is true.
     */
    public static boolean getBoolean(Cursor cursor, String column, boolean defaultValue) {
        final int index = valueIndex(cursor, column);
        return index < 0 ? defaultValue : cursor.getInt(index) != 0;
    }

    /**
     * The value read as the type of defaultValue (Boolean, Integer, Long, Float, Double or
     * String), or defaultValue for NULL.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getOrDefault(Cursor cursor, String column, T defaultValue) {
        final int index = valueIndex(cursor, column);
        if (index < 0) {
            return defaultValue;
        }
        final Object value;
        if (defaultValue instanceof Boolean) {
            value = cursor.getInt(index) != 0;
        } else if (defaultValue instanceof Integer) {
            value = cursor.getInt(index);
        } else if (defaultValue instanceof Long) {
            value = cursor.getLong(index);
        } else if (defaultValue instanceof Float) {
            value = cursor.getFloat(index);
        } else if (defaultValue instanceof Double) {
            value = cursor.getDouble(index);
        } else if (defaultValue instanceof String) {
            value = cursor.getString(index);
        } else {
            throw new IllegalArgumentException("Unsupported column type: " + defaultValue);
        }
        return (T) value;
    }

    /**
     * A stored file path gives a file: Uri; anything else is parsed as a Uri.
     */
    public static Uri getUri(Cursor cursor, String column) {
        final String value = getString(cursor, column);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return value.startsWith("/") ? Uri.fromFile(new File(value)) : Uri.parse(value);
    }

    public static File getFile(Cursor cursor, String column) {
        final String value = getString(cursor, column);
        return TextUtils.isEmpty(value) ? null : new File(value);
    }

    /**
     * The enum constant named by the column; null for NULL or a name the enum lacks.
     */
    public static <E extends Enum<E>> E getEnum(Cursor cursor, Class<E> enumClass, String column) {
        return getEnum(cursor, enumClass, column, null);
    }

    public static <E extends Enum<E>> E getEnum(Cursor cursor, Class<E> enumClass, String column, E defaultValue) {
        final String value = getString(cursor, column);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Enum.valueOf(enumClass, value);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    /**
     * The column's JSON read as the given class; null for NULL or JSON that does not parse.
     */
    public static <T> T getJson(Cursor cursor, String column, Class<T> documentClass) {
        final String value = getString(cursor, column);
        if (value == null) {
            return null;
        }
        try {
            return Json.getMapper().readValue(value, documentClass);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The column's JSON read as the given class; null for NULL. JSON that does not parse throws
     * a Json.JsonException.
     */
    public static <T> T readJson(Cursor cursor, String column, Class<T> documentClass) {
        final String value = getString(cursor, column);
        return value == null ? null : Json.parse(documentClass, value);
    }

    /**
     * The column's JSON array read as a list of the given class; defaultValue for NULL or JSON
     * that does not parse.
     */
    public static <T> List<T> getJsonList(Cursor cursor, String column, Class<T> elementClass, List<T> defaultValue) {
        final String value = getString(cursor, column);
        if (value == null) {
            return defaultValue;
        }
        try {
            final CollectionType type = Json.getMapper().getTypeFactory().constructCollectionType(List.class, elementClass);
            return Json.getMapper().readValue(value, type);
        } catch (IOException e) {
            return defaultValue;
        }
    }

    /**
     * False for a null cursor.
     */
    public static boolean moveToFirst(Cursor cursor) {
        return cursor != null && cursor.moveToFirst();
    }

    /**
     * Closes a cursor that is not null and still open.
     */
    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Like close, but a failure while closing is ignored.
     */
    public static void closeQuietly(Cursor cursor) {
        try {
            close(cursor);
        } catch (RuntimeException e) {
            // nothing left to do with a cursor that cannot be closed
        }
    }

    /**
     * Joins a selection to another with AND: "a=?" and "b=?" give "(a=?) AND (b=?)". An empty
     * selection gives the clause alone.
     */
    public static String andWhere(String where, String clause) {
        if (TextUtils.isEmpty(where)) {
            return clause;
        }
        return "(" + where + ") AND (" + clause + ")";
    }
}
