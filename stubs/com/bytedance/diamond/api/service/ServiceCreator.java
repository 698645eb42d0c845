/*
 * Stand-in for com.bytedance.diamond.api.service.ServiceCreator of the vendor campaign SDK (no
 * source or artifact here): makes the service registered for a class the first time it is asked
 * for.
 */
package com.bytedance.diamond.api.service;

public interface ServiceCreator {
    <T> T create(Class<T> clazz);
}
