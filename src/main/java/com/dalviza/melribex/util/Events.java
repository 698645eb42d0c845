/*
 * Records, per subscriber, which events it has been registered for, so addSubscriberIfAbsent
 * returns true only the first time a given pair is added. Both levels use weak keys, so entries
 * vanish once the subscriber or the event is collected.
 */
package com.dalviza.melribex.util;

import java.util.WeakHashMap;

public class Events {

    // Map *subscribers* to the *events* they have been registered for.
    private static WeakHashMap<Object, WeakHashMap<Object, Boolean>> subscriptions = new WeakHashMap<Object, WeakHashMap<Object, Boolean>>();

    public static boolean addSubscriberIfAbsent(Object subscriber, Object event) {
        if (!subscriptions.containsKey(subscriber)) {
            subscriptions.put(subscriber, new WeakHashMap<Object, Boolean>());
        }
        if (subscriptions.get(subscriber).get(event) == null) {
            subscriptions.get(subscriber).put(event, true);
            return true;
        } else {
            return false;
        }
    }

}
