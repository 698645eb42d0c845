/*
 * Stand-in for com.bytedance.diamond.api.common.RequestCallback of the vendor campaign SDK (no
 * source or artifact here): the callback type of a request whose result is a T. Only the type is
 * used here.
 */
package com.bytedance.diamond.api.common;

public interface RequestCallback<T> {
}
