/*
 * Keeps a static registry of service objects keyed by class, plus a second registry keyed by class
 * and name. A class can be registered with a ready object or with a ServiceCreator that builds the
 * object on the first unnamed getService call. Named services live only in the name-keyed map,
 * guarded by the class lock, and are never built lazily. All maps are static, so registrations are
 * shared across the whole process.
 */
package com.bytedance.diamond.api.service;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class DiamondServiceManager {

    private static final ConcurrentHashMap<Class, Object> sServices = new ConcurrentHashMap<>();

    private static final ConcurrentHashMap<Class, ServiceCreator> sServiceCreators = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        // Fast path: a service that is already registered or already built is returned without
        // locking.
        Object service = sServices.get(clazz);
        if (service == null) {
            synchronized (sServices) {
                service = sServices.get(clazz);
                // Re-checks under the lock so that two threads asking at the same time call the
                // creator once.
                if (service == null) {
                    ServiceCreator creator = sServiceCreators.get(clazz);
                    if (creator != null) {
                        service = creator.create(clazz);
                        if (service != null) {
                            sServices.put(clazz, service);
                        }
                        // The creator is removed even when create returns null, so creation is
                        // attempted once and later calls return null.
                        sServiceCreators.remove(clazz);
                    }
                }
            }
        }
        return (T) service;
    }

    /**
     * Created on the first named registration. The inner maps go from name to service, and every
     * access holds the DiamondServiceManager class lock.
     */
    private static HashMap<Class, HashMap<String, ?>> gServices = null;

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz, String name) {
        // A null or empty name falls back to the unnamed registry, including its lazy creation.
        if (name == null || "".equals(name)) {
            return getService(clazz);
        }
        T service = null;
        synchronized (DiamondServiceManager.class) {
            if (null != gServices && gServices.containsKey(clazz)) {
                HashMap<String, ?> map = gServices.get(clazz);
                if (null != map && map.size() != 0) {
                    service = (T) map.get(name);
                }
            }
        }
        return service;
    }

    public static <T> void registerService(Class<T> clazz, T service) {
        // Replaces any earlier object for the class. A pending creator for that class stays stored
        // but is not consulted while this object is present.
        sServices.put(clazz, service);
    }

    public static <T> void registerService(Class<T> clazz, ServiceCreator creator) {
        sServiceCreators.put(clazz, creator);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> void registerService(Class<T> clazz, T service, String name) {
        if (name == null || "".equals(name)) {
            registerService(clazz, service);
            return;
        }
        if (null == gServices) {
            gServices = new HashMap<>();
        }
        HashMap<String, T> map = (HashMap<String, T>) gServices.get(clazz);
        if (null == map) {
            map = new HashMap<>();
            gServices.put(clazz, map);
        }
        map.put(name, service);
    }

    public static <T> void unregisterService(Class<T> clazz, T service) {
        // The two-argument remove drops the entry only while it still maps to an equal service, so
        // an entry replaced by another object is left in place.
        sServices.remove(clazz, service);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> void unregisterService(Class<T> clazz, T service, String name) {
        if (name == null || "".equals(name)) {
            unregisterService(clazz, service);
            return;
        }
        // Named removal goes by name alone; the service argument is only tested for null, and a
        // null leaves the map untouched.
        if (gServices != null && service != null) {
            HashMap<String, T> map = (HashMap<String, T>) gServices.get(clazz);
            if (map != null) {
                map.remove(name);
            }
        }
    }
}
