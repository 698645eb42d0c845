/*
 * Supplies an Rx callback whose call ignores each value it receives.
 */
package com.dalviza.melribex.media.impl;

import rx.functions.Action1;

final class FacebookMediaProvider$$Lambda$2 implements Action1 {

    @Override
    public final void call(Object obj) {
    }
}
