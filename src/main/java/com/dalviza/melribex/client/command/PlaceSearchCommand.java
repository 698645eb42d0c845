/*
 * Searches places by optional country, keyword, type, radius around a point and sort point, all
 * collected through chained setters. executeCommand sends a GET with only the filters that are
 * set, combining each coordinate group into one comma-separated value. Every element of the
 * response's "places" array then goes to callback 100 as a raw ObjectNode.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaceSearchCommand extends AbstractPlatformHttpCommand<PlaceSearchCommand, PlaceSearchCommand.Callbacks> {

	public PlaceSearchCommand() {
		callbacks = new Callbacks();
	}

	private String countryCode;

	private String keyword;

	private String type;

	/**
	 * The near fields travel together as one "near" value, and only nearLatitude decides whether
	 * that value is sent.
	 */
	private Double nearLatitude;

	private Double nearLongitude;

	private Integer nearRadius;
	
	/**
	 * Likewise, only nearSortLatitude decides whether "nearSort" is sent.
	 */
	private Double nearSortLatitude;

	private Double nearSortLongitude;

	/** Places in this country only. */
	public final PlaceSearchCommand setCountryCode(String countryCode) {
		this.countryCode = countryCode;
		return this;
	}

	/** Places whose name matches the keyword. */
	public final PlaceSearchCommand setKeyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	/** Places of this type only (e.g. a school). */
	public final PlaceSearchCommand setType(String type) {
		this.type = type;
		return this;
	}

	/** Places within radius metres of the point. */
	public final PlaceSearchCommand setNear(Double latitude, Double longitude, Integer radius) {
		this.nearLatitude = latitude;
		this.nearLongitude = longitude;
		this.nearRadius = radius;
		return this;
	}

	/** Sorts the places by their distance from the point. */
	public final PlaceSearchCommand setNearSort(Double latitude, Double longitude) {
		this.nearSortLatitude = latitude;
		this.nearSortLongitude = longitude;
		return this;
	}

	@Override
	protected final void executeCommand(HttpClient client) throws HttpException, IOException {
		// For example setNear(51.5, -0.12, 500) yields "51.5,-0.12,500", while a null latitude
		// yields null, which addParamIfNotNull leaves out.
		final String near = nearLatitude != null ?
			nearLatitude+","+nearLongitude+","+nearRadius : null;
		// For example setNearSort(51.5, -0.12) yields "51.5,-0.12".
		final String nearSort = nearSortLatitude != null ?
				nearSortLatitude+","+nearSortLongitude : null;
		final Request rObj = get(
			resolveUrl("/v2/geo/places/search")
		).addParamIfNotNull(
			"countryCode", (Object) this.countryCode
		).addParamIfNotNull(
			"keyword", (Object) this.keyword
		).addParamIfNotNull(
			"type", (Object) this.type
		).addParamIfNotNull(
			"near", (Object) near
		).addParamIfNotNull(
			"nearSort", (Object) nearSort
		);
		final Request request = rObj;
		final Response response = send(request);
		final JsonNode root = parseData(checkSuccessful(response));
		final ArrayNode placesNode = (ArrayNode) root.get("places");
		// The list is sized to the array, and the loop keeps the server's order, casting each
		// element without converting it to a model type.
		final List<ObjectNode> result = new ArrayList<ObjectNode>(placesNode.size());

		for (int i=0; i<placesNode.size(); i++)
			result.add((ObjectNode) placesNode.get(i));

		dispatchCallback(100, result);
	}

	public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {

        @Override
        protected final String getCommandName() {
            return "PlaceSearch";
        }

        /**
         * Gets the places in response order as JSON objects.
         */
        @ReflectionCallbacks.Callback(code = 100)
        public void onSuccess(List<ObjectNode> result) {
        }

	}

}
