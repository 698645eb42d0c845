package com.dalviza.melribex.http;

import java.util.concurrent.TimeUnit;

/**
 * A mutable description of one call. HttpClient.execute reads its fields directly.
 */
public class Request {

    public enum Method {
        GET,
        POST,
        PUT,
        DELETE
    }

    public Method method = Method.GET;

    public String url = null;

    Pairs params = new Pairs();

    /**
     * The default Pairs constructor makes header names case-sensitive, so addHeader replaces only
     * names with the same case.
     */
    public Pairs headers = new Pairs();

    public RequestBody body = null;

    public String contentType = null;

    public ProgressListener uploadListener = null;

    public ProgressListener downloadListener = null;

    public boolean streaming = false;

    /**
     * The call carries credentials (a password, a token): an http URL is sent as https.
     */
    public boolean secure = false;

    /**
     * Whether the params of a POST, PUT or DELETE without a body are sent as a form body (the
     * default) rather than in the query string.
     */
    public boolean paramsInBody = true;

    /**
     * Whether params sent in the body go as one JSON object instead of a form.
     */
    public boolean jsonParams = false;

    /**
     * False for a call that must not be sent twice (it creates something): the client then makes
     * no silent retry after a failed connection.
     */
    public boolean retryable = true;

    boolean useCache = false;
    long cacheTtl = TimeUnit.HOURS.toMillis(1);
    String cacheKey;

    public Request(Method method) {
        this.method = method;
    }

    public Request() {
        this(Method.GET);
    }

    /**
     * This overload appends, so repeating a name yields several entries. Which overload runs
     * depends on the static type, so addParam(name, (Object) "x") replaces instead.
     */
    public final Request addParam(String name, String value) {
        final Pairs.Pair param = new Pairs.Pair(name, value);
        if (params == null) {
            params = new Pairs();
        }
        params.add(param);
        return this;
    }

    // Replaces any existing params with the same name
    public final Request addParam(String name, Object value) {
        // value must be non-null. Use addParamIfNotNull for optional values.
        Pairs.Pair param = new Pairs.Pair(name, value.toString());
        if (params == null) {
            params = new Pairs();
        }
        params.set(param);
        return this;
    }

    public final Request addParamIfNotNull(String name, Object value) {
        return value != null ? addParam(name, value) : this;
    }

    /**
     * Replaces any header whose name matches exactly, including case.
     */
    public final Request addHeader(String name,
                                   String value) {
        Pairs.Pair param = new Pairs.Pair(name, value);
        if (headers == null) {
            headers = new Pairs();
        }
        headers.set(param);
        return this;
    }

    public final Request setBody(String body) {
        // The current streaming flag is captured here, so set streaming before calling this.
        // contentType is left unchanged.
        this.body = new RequestBody.StringRequestBody(streaming, body);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(method != null ? method.name() : "?").append(" ").append(url);
        b.append("\n").append("has upload listener: ").append(uploadListener != null);
        b.append("\n").append("has download listener: ").append(downloadListener != null);
        b.append("\n").append("useCache: ").append(useCache);
        b.append("\n").append("cacheKey: ").append(cacheKey);
        b.append("\n").append("cacheTtl: ").append(cacheTtl);
        b.append("\n");
        if (params != null && params.params.size() > 0) {
            b.append("params:").append("\n");
            for (Pairs.Pair pair : params) {
                b.append("    ").append(pair.name).append(": ").append(pair.value).append("\n");
            }
        }
        if (body != null) {
            b.append("body:").append("\n");
            b.append("    contentType: ").append(contentType).append("\n");
            b.append("    length").append(body.length());
        }
        if (headers != null && headers.params.size() > 0) {
            b.append("headers:").append("\n");
            for (Pairs.Pair pair : headers) {
                b.append("    ").append(pair.name).append(": ").append(pair.value).append("\n");
            }
        }
        return b.toString();
    }

}
