package com.dalviza.melribex.api;


import rx.Observable;

/* synthetic */
public final class AbstractApi$$Lambda$4 implements Observable.Transformer {
    private final AbstractApi arg$1;
    private AbstractApi$$Lambda$4(AbstractApi abstractApi) {
        this.arg$1 = abstractApi;
    }

    public static Observable.Transformer create(AbstractApi abstractApi) {
        return new AbstractApi$$Lambda$4(abstractApi);
    }

    @Override
    public final Object call(Object observable) {
        // Applies the api's success check to every response in the stream.
        return ((Observable) observable).compose(this.arg$1.checkResponse());
    }
}
