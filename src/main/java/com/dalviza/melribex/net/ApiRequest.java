package com.dalviza.melribex.net;

import com.dalviza.melribex.http.HttpCommand;

/**
 * A request to the platform API, run in the background by ApiClient. Its outcome reaches the
 * callback on the main thread; a request without a callback is sent all the same.
 *
 * @param <T> type of the result
 */
public abstract class ApiRequest<T> {

    /**
     * Told the outcome of a request, on the main thread.
     */
    public interface Callback<T> {
        void onSuccess(T result);

        void onError(Throwable error);
    }

    public Callback<T> callback;

    /**
     * The command that sends this request. It hands its outcome to deliver or fail.
     */
    protected abstract HttpCommand createCommand();

    protected final void deliver(T result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    protected final void fail(Throwable error) {
        if (callback != null) {
            callback.onError(error);
        }
    }
}
