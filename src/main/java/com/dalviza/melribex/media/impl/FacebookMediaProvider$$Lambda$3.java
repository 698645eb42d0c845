/*
 * Supplies an Rx error callback that derives the throwable's message, or a fixed fallback text
 * when the throwable or its message is null.
 */
package com.dalviza.melribex.media.impl;

import com.annimon.stream.Optional;

import rx.functions.Action1;

final class FacebookMediaProvider$$Lambda$3 implements Action1 {

    @Override
    public final void call(Object throwable) {
        Optional.ofNullable((Throwable) throwable).map(FacebookMediaProvider$$Lambda$4.get$Lambda()).orElse("An unknown error occurred");
    }
}
