package com.dalviza.melribex.api.dm;

import com.annimon.stream.function.Function;

public final class DirectMessageApi$$Lambda$1 implements Function {
    private static final DirectMessageApi$$Lambda$1 instance = new DirectMessageApi$$Lambda$1();

    private DirectMessageApi$$Lambda$1() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object apply(Object link) {
        return ((String) link).replaceFirst("melribex://", "");
    }
}
