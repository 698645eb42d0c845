/*
 * Stand-in for com.bytedance.retrofit2.http.Query of the vendor HTTP library (no source or artifact
 * here): the parameter is sent as the query parameter of the name given.
 */
package com.bytedance.retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Query {
    String value();
}
