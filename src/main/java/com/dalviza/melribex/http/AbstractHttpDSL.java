/*
 * Builds requests that inherit this command's listener, cache and retry settings. It sends them
 * through the shared HttpClient instance and keeps each response so closeResponses can disconnect
 * them all at once.
 */
package com.dalviza.melribex.http;

import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class AbstractHttpDSL {

    private LinkedList<Response> responses = new LinkedList<Response>();

    private String cacheKey = null;
    private boolean useCache = false;
    private long cacheTtl = TimeUnit.HOURS.toMillis(1);

    /**
     * Copied into each new request; see Request.retryable.
     */
    protected boolean retryable = true;

    private ProgressListener uploadListener;
    private ProgressListener downloadListener;

    public static Response checkSuccessful(Response response) throws HttpException {
        // The range is inclusive: 204 passes, while 199 or 304 throws
        // UnExpectedStatusCodeException with the response attached.
        if (response.getStatusCode() < 200 || response.getStatusCode() > 299) {
            throw new UnExpectedStatusCodeException(response);
        }
        return response;
    }

    /**
     * Values are copied when the request is made, so later changes to this command's fields don't
     * reach requests already built.
     */
    public Request newRequest(Request.Method method) {
        Request req = new Request(method);
        req.uploadListener = uploadListener;
        req.downloadListener = downloadListener;
        req.useCache = useCache;
        req.cacheTtl = cacheTtl;
        req.cacheKey = cacheKey;
        req.retryable = retryable;
        return req;
    }

    public final Response send(Request request) throws IOException {
        // Goes through the process-wide instance from HttpClient.setInstance, not the client
        // passed to execute, and blocks the current thread.
        Response response = HttpClient.getInstance().execute(request);
        responses.add(response);
        return response;
    }

    protected final void closeResponses() {
        for (Response response : responses) {
            response.disconnect();
        }
        // Clearing keeps a second call from disconnecting the same responses again.
        responses.clear();
    }

    public final Request get(String url) {
        Request request = newRequest(Request.Method.GET);
        request.url = url;
        return request;
    }

    public final Request post(String aUrl) {
        Request req = newRequest(Request.Method.POST);
        req.url = aUrl;
        return req;
    }

    public final Request put(String aUrl) {
        Request req = newRequest(Request.Method.PUT);
        req.url = aUrl;
        return req;
    }

    public final Request delete(String aUrl) {
        Request req = newRequest(Request.Method.DELETE);
        req.url = aUrl;
        return req;
    }

}
