package com.dalviza.melribex.api.requests;

import com.dalviza.melribex.client.command.PlaceSearchCommand;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.net.ApiRequest;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

/**
 * Searches places (GET /v2/geo/places/search): by name (query), or around a point (latitude,
 * longitude, radius in metres), of one placeType if given. The user's position, when known, sorts
 * the places by distance. The result is the places as JSON objects.
 */
public class LocationSearchRequest extends ApiRequest<List<ObjectNode>> {

    public String placeType;
    public String query;
    public Double latitude;
    public Double longitude;
    public Integer radius;
    public Double userLatitude;
    public Double userLongitude;

    @Override
    protected final HttpCommand createCommand() {
        final PlaceSearchCommand command = new PlaceSearchCommand()
                .setKeyword(query)
                .setType(placeType);
        if (latitude != null) {
            command.setNear(latitude, longitude, radius);
        }
        if (userLatitude != null) {
            command.setNearSort(userLatitude, userLongitude);
        }
        return command.setCallbacks(new PlaceSearchCommand.Callbacks() {
            @Override
            public void onSuccess(List<ObjectNode> result) {
                deliver(result);
            }

            @Override
            public void handleError(Throwable throwable) {
                fail(throwable);
            }
        });
    }
}
