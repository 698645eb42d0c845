package com.dalviza.melribex.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Retrofit;

public class ApiServices {
    private static final Object lock = new Object();
    /**
     * Reads skip the lock. Only creation and clearing take it.
     */
    private static final Map<Class<?>,Object> services = new ConcurrentHashMap<>();

    /**
     * After clearing, the next getService builds a fresh service from the Retrofit instance of
     * that moment.
     */
    public static void clearServices() {
        synchronized (lock) {
            services.clear();
        }
    }

    public static <T> T getService(Class<T> clazz) {
        // Classic Double-Check-Lock
        // If the service has already been fetched, return it
        Object apiService = services.get(clazz);
        if (apiService == null) {
            // Taken before the lock: resetRetrofit holds RetrofitApiBuilder's lock while it takes
            // this one, so the reverse order here could deadlock.
            final Retrofit retrofit = RetrofitApiBuilder.getRetrofit();
            synchronized (lock) {
                apiService = services.get(clazz);
                if (apiService == null) {
                    // Generate a new API service
                    apiService = retrofit.create(clazz);
                    services.put(clazz, apiService);
                }
            }
        }

        // The cast holds because each value was created from the class used as its key.
        return (T) apiService;
    }
}
