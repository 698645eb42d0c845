/*
 * Holds a parsed API reply: a success flag (true by default), an optional error, JSON data (an
 * empty object by default) and an HTTP exception that is kept out of JSON. Its readers convert
 * data with the shared Json mapper, either as a whole, under one key, or as a collection under a
 * key; a missing key gives null rather than an exception. Parceling carries the flag, error and
 * data but not the HTTP exception, which is null after unparceling.
 */
package com.dalviza.melribex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import retrofit2.adapter.rxjava.HttpException;

/**
 * Envelope of an API response: a success flag, an error and the JSON data.
 */
public class ApiResponse extends AbstractModelObject {
    private boolean success = true;
    private ApiError error = null;
    /**
     * Starting with an empty object node lets data.get(key) return null for a missing key instead
     * of failing on a null field, as long as setData is never given null.
     */
    private JsonNode data = Json.getMapper().createObjectNode();
    private HttpException httpException = null;

    public ApiResponse() {
    }

    protected ApiResponse(Parcel in) {
        // Reads in the same order writeToParcel writes: one byte for success, then error, then
        // data.
        this.success = in.readByte() != 0;
        this.error = (ApiError) in.readValue(ApiError.class.getClassLoader());
        this.data = (JsonNode) in.readValue(JsonNode.class.getClassLoader());
    }

    public static final Parcelable.Creator<ApiResponse> CREATOR = new Parcelable.Creator<ApiResponse>() {
        @Override
        public ApiResponse createFromParcel(Parcel source) {
            return new ApiResponse(source);
        }

        @Override
        public ApiResponse[] newArray(int size) {
            return new ApiResponse[size];
        }
    };

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ApiError getError() {
        return error;
    }

    public void setError(ApiError error) {
        this.error = error;
    }

    public JsonNode getData() {
        return data;
    }

    public void setData(JsonNode data) {
        this.data = data;
    }

    public <T> T getDataAs(Class<T> clazz) {
        return Json.getMapper().convertValue(data, clazz);
    }

    /**
     * Example: with data holding only "cursor", getData(Integer.class, "newCount") returns null.
     */
    public <T> T getData(Class<T> clazz, String key) {
        JsonNode jsonNode = data.get(key);
        return jsonNode == null ? null : Json.getMapper().convertValue(jsonNode, clazz);
    }

    @JsonIgnore
    public HttpException getHttpException() {
        return httpException;
    }

    @JsonIgnore
    public void setHttpException(HttpException httpException) {
        this.httpException = httpException;
    }

    @JsonIgnore
    public <T> List<T> getDataList(Class<T> clazz, String key) {
        return getDataCollection(List.class, clazz, key);
    }

    @JsonIgnore
    public <T> Set<T> getDataSet(Class<T> clazz, String key) {
        return getDataCollection(Set.class, clazz, key);
    }

    @JsonIgnore
    public <T, C extends Collection<T>> C getDataCollection(Class<C> cType, Class<T> clazz, String key) {
        JsonNode jsonNode = data.get(key);
        return jsonNode == null ? null : Json.convertCollection(cType, clazz, jsonNode);
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // Parcel has no boolean writer here, so success is stored as byte 1 or 0 and read back as
        // nonzero.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeValue(this.error);
        dest.writeValue(this.data);
	}
}
