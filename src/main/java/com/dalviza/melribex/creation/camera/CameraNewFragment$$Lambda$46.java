/*
 * Rx Action2 with no state that appends the second argument, cast to CreationMoment, to the first,
 * cast to ArrayList, changing that list in place. An argument of the wrong type throws
 * ClassCastException, and a null list throws NullPointerException.
 */
package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.api.creation.CreationMoment;

import java.util.ArrayList;

import rx.functions.Action2;

final class CameraNewFragment$$Lambda$46 implements Action2 {
    private static final CameraNewFragment$$Lambda$46 instance;
    
    static {
        instance = new CameraNewFragment$$Lambda$46();
    }
    
    private CameraNewFragment$$Lambda$46() {
    }
    
    @Override
    public void call(final Object o, final Object o2) {
        ((ArrayList)o).add((CreationMoment)o2);
    }
    
    public static Action2 getInstance() {
        return CameraNewFragment$$Lambda$46.instance;
    }
}
