/*
 * Shared mapper from a User to whatever access$5800 returns; it captures no adapter, so one static
 * instance serves every stream that uses it.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.user.User;


import rx.functions.Func1;

final class MelribexDetailViewAdapter$$Lambda$21 implements Func1 {
    private static final MelribexDetailViewAdapter$$Lambda$21 instance = new MelribexDetailViewAdapter$$Lambda$21();

    private MelribexDetailViewAdapter$$Lambda$21() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return MelribexDetailViewAdapter.access$5800((User) obj);
    }
}
