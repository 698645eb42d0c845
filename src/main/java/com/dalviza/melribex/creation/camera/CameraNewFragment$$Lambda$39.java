/*
 * Pairs a CreationMoment with an Integer into a support-library Pair, as an Rx Func2 that keeps no
 * state, so one shared instance serves every caller. Arguments of any other type make the casts
 * throw ClassCastException.
 */
package com.dalviza.melribex.creation.camera;

import android.support.v4.util.Pair;

import com.dalviza.melribex.api.creation.CreationMoment;

import rx.functions.Func2;

final class CameraNewFragment$$Lambda$39 implements Func2 {
    private static final CameraNewFragment$$Lambda$39 instance;
    
    static {
        instance = new CameraNewFragment$$Lambda$39();
    }
    
    private CameraNewFragment$$Lambda$39() {
    }
    
    @Override
    public Object call(final Object o, final Object o2) {
        return new Pair<>((CreationMoment)o, (Integer)o2);
    }
    
    public static Func2 getInstance() {
        return CameraNewFragment$$Lambda$39.instance;
    }
}
