package com.dalviza.melribex.view;

import android.content.Context;
import android.view.LayoutInflater;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A list adapter over JSON nodes (e.g. the objects of an API reply). Subclasses build the rows in
 * getView.
 */
public abstract class JsonListAdapter<T extends JsonNode> extends ObjectAdapter<T> {

    protected final Context context;
    protected final LayoutInflater inflater;

    public JsonListAdapter(Context context, Class<T> type) {
        super(type);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The text of a field of the item at position, or "" when it has none.
     */
    public final String getText(int position, String field) {
        final JsonNode value = getItem(position).get(field);
        return value == null || value.isNull() ? "" : value.asText();
    }
}
