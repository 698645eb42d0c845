package com.dalviza.melribex.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CompoundDrawables {

    /**
     * SOURCE retention means the annotation is dropped at compile time and only serves checks on
     * source code.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Location {}
}
