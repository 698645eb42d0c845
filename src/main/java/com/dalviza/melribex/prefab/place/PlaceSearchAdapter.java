package com.dalviza.melribex.prefab.place;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalviza.melribex.view.JsonListAdapter;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The places found by PlacePrefabActivity, one row each showing the place's name.
 */
final class PlaceSearchAdapter extends JsonListAdapter<ObjectNode> {

    PlaceSearchAdapter(Context context, Class<ObjectNode> type) {
        super(context, type);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View row = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getText(position, "name"));
        return row;
    }
}
