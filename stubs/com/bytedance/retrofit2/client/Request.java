/*
 * Stand-in for com.bytedance.retrofit2.client.Request of the vendor HTTP library (no source or
 * artifact here): one HTTP request to execute.
 */
package com.bytedance.retrofit2.client;

import com.bytedance.retrofit2.PriorityLevel;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Request {
    private final String method;
    private final String url;
    private final List<Header> headers;
    private final TypedOutput body;
    private final PriorityLevel priorityLevel;
    private final boolean responseStreaming;
    private final int maxLength;
    private final boolean addCommonParam;
    private final Object extraInfo;

    /**
     * @param responseStreaming whether the body is read as it arrives
     * @param maxLength         the most body bytes wanted, -1 for all
     * @param addCommonParam    whether the host's common parameters are added to the url
     * @param extraInfo         request data for the hooks, e.g. a RequestContext
     */
    public Request(String method, String url, List<Header> headers, TypedOutput body, PriorityLevel priorityLevel,
                   boolean responseStreaming, int maxLength, boolean addCommonParam, Object extraInfo) {
        this.method = method;
        this.url = url;
        this.headers = headers == null ? Collections.<Header>emptyList() : new ArrayList<>(headers);
        this.body = body;
        this.priorityLevel = priorityLevel;
        this.responseStreaming = responseStreaming;
        this.maxLength = maxLength;
        this.addCommonParam = addCommonParam;
        this.extraInfo = extraInfo;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public TypedOutput getBody() {
        return body;
    }

    public PriorityLevel getPriorityLevel() {
        return priorityLevel;
    }

    public boolean isResponseStreaming() {
        return responseStreaming;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public boolean isAddCommonParam() {
        return addCommonParam;
    }

    public Object getExtraInfo() {
        return extraInfo;
    }
}
