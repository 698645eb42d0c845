/*
 * Base cursor adapter built with no context and no cursor; its Builder holds the row-view factory
 * and binder functions that BuilderCursorAdapter calls from newView and bindView.
 */
package com.dalviza.melribex.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import rx.functions.Action3;
import rx.functions.Func3;

public abstract class ObjectCursorAdapter<T> extends CursorAdapter {
    protected ObjectCursorAdapter() {
        super(null, null);
    }

    public static class Builder<T> {
        Func3<Context, Cursor, ViewGroup, View> viewFactory;
        Action3<View, Context, Cursor> viewBinder;
    }
}
