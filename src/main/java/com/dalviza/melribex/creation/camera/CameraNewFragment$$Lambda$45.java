/*
 * Rx Func0 that builds a new, empty ArrayList on every call, so callers never share a list. The
 * factory itself holds no state, so its one instance is shared.
 */
package com.dalviza.melribex.creation.camera;

import java.util.ArrayList;

import rx.functions.Func0;

final class CameraNewFragment$$Lambda$45 implements Func0 {
    private static final CameraNewFragment$$Lambda$45 instance;
    
    static {
        instance = new CameraNewFragment$$Lambda$45();
    }
    
    private CameraNewFragment$$Lambda$45() {
    }
    
    @Override
    public Object call() {
        return new ArrayList<>();
    }
    
    public static Func0 getInstance() {
        return CameraNewFragment$$Lambda$45.instance;
    }
}
