package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.creation.CreationMelribex;

/**
 * Holds no state, so one shared instance serves every caller. An input that is not a
 * CreationMelribex makes the cast throw ClassCastException.
 */
final class CameraNewFragment$$Lambda$38 implements Function {
    private static final CameraNewFragment$$Lambda$38 instance;
    
    static {
        instance = new CameraNewFragment$$Lambda$38();
    }
    
    private CameraNewFragment$$Lambda$38() {
    }
    
    @Override
    public Object apply(final Object o) {
        return CameraNewFragment.mapMelribexForPool((CreationMelribex)o);
    }
    
    public static Function getInstance() {
        return CameraNewFragment$$Lambda$38.instance;
    }
}
