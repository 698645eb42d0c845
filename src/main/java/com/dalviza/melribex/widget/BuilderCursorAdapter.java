/*
 * Cursor adapter whose row views come from functions held in its Builder: newView calls
 * viewFactory and bindView calls viewBinder, so builder and both functions must be set before rows
 * are drawn.
 */
package com.dalviza.melribex.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("unchecked")
class BuilderCursorAdapter extends ObjectCursorAdapter {

    Builder builder;

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        builder.viewBinder.call(view, context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return (View) builder.viewFactory.call(context, cursor, parent);
    }

}
