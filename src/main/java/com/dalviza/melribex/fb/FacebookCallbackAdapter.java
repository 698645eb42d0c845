package com.dalviza.melribex.fb;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

/**
 * An adapter to make it easier to use {@link com.facebook.FacebookCallback} implementors
 */
public class FacebookCallbackAdapter<R> implements FacebookCallback<R> {
    /**
     * All three callbacks do nothing, so subclasses override only the events they need; others are
     * dropped.
     */
    @Override
    public void onSuccess(R r) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {

    }
}
