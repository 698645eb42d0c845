/*
 * Returns the stored Integer from call, ignoring both of its arguments.
 */
package com.dalviza.melribex.rx;

import rx.functions.Func2;

final class ConstantFunc2 implements Func2 {
    private Integer value;

    @Override
    public Object call(Object value1, Object value2) {
        return this.value;
    }
}
