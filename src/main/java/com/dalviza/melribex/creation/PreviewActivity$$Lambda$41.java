package com.dalviza.melribex.creation;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Stateless, so one shared instance serves every caller and the factory never allocates. Input
 * must be a CreationMelribex.
 */
final /* synthetic */ class PreviewActivity$$Lambda$41 implements Function {
    private static final PreviewActivity$$Lambda$41 instance = new PreviewActivity$$Lambda$41();

    private PreviewActivity$$Lambda$41() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object apply(Object obj) {
        return PreviewActivity.access$7500((CreationMelribex) obj);
    }
}
