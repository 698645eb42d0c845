package com.dalviza.melribex.prefab.place;

import com.dalviza.melribex.R;
import com.dalviza.melribex.net.ApiRequest;
import com.dalviza.melribex.util.StringUtil;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

/**
 * Shows the places found by one search of PlacePrefabActivity. A reply to a search that a newer
 * one has replaced is dropped.
 */
final class SearchResultCallback implements ApiRequest.Callback<List<ObjectNode>> {

    private final PlacePrefabActivity activity;
    private final int requestId;
    private final String query;

    /**
     * Made as the search is sent: the first search around the user's position shows the loading
     * state until its reply.
     */
    SearchResultCallback(PlacePrefabActivity activity, int requestId, String query) {
        this.activity = activity;
        this.requestId = requestId;
        this.query = query;
        if (activity.awaitingLocation) {
            PlacePrefabActivity.showFindingSchool(activity);
        }
    }

    private boolean isCurrent() {
        return requestId == activity.requestSequence.get() && !activity.isFinishing();
    }

    @Override
    public void onSuccess(List<ObjectNode> result) {
        if (!isCurrent()) {
            return;
        }
        if (activity.awaitingLocation) {
            PlacePrefabActivity.stopAwaitingLocation(activity);
        }
        activity.searchCount.incrementAndGet();
        activity.resultsAdapter.setItems(result);
        activity.headerTitle.setText(StringUtil.isEmpty(query)
                ? activity.getString(R.string.fg_string_places_near_you)
                : activity.getString(R.string.fg_string_places_matching_x, query));
        PlacePrefabActivity.displayMessage(activity, result.isEmpty()
                ? activity.getString(R.string.fg_string_no_places_found) : null);
    }

    @Override
    public void onError(Throwable error) {
        if (!isCurrent()) {
            return;
        }
        if (activity.awaitingLocation) {
            PlacePrefabActivity.stopAwaitingLocation(activity);
        }
        PlacePrefabActivity.displayMessage(activity, activity.getString(R.string.fg_string_error_network));
    }
}
