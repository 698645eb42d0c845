package com.dalviza.melribex.tracking;

import com.dalviza.melribex.util.Assertions;
import com.dalviza.melribex.util.Tracking;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The self-referencing type parameter lets withProperty return the subclass type for chaining,
 * through an unchecked cast.
 */
public class TrackingEvent<T extends TrackingEvent> {
    public String eventName;
    public Map<String, Object> properties = new HashMap<>();

    /**
     * Any failure while putting a value is rethrown as IllegalArgumentException.
     */
    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            try {
                json.put(e.getKey(), e.getValue());
            } catch (Exception e2) {
                throw new IllegalArgumentException(e2);
            }
        }
        return json;
    }

    public final T withProperty(String name, Object value) {
        properties.put(name, value);
        return (T) this;
    }

    protected final T put(String name, Object value) {
        return withProperty(name, value);
    }

    protected final T putBoolean(String name, boolean value) {
        return withProperty(name, value);
    }

    /**
     * Runs before the event is sent: drops the keys left without a value (null). Subclasses call
     * super first, then requireKey for the keys the event cannot go without.
     */
    protected void removeUnsetKeys() {
        for (Iterator<Object> values = properties.values().iterator(); values.hasNext(); ) {
            if (values.next() == null) {
                values.remove();
            }
        }
    }

    /**
     * Fails with an AssertionError when name has no value.
     */
    protected final void requireKey(String name) {
        if (!properties.containsKey(name)) {
            throw new AssertionError("Missing required key: " + name);
        }
    }

    public final void track() {
        // eventName must be set before tracking.
        Assertions.assertNotNull(eventName);
        removeUnsetKeys();
        Tracking.trackMpEvent(eventName, this.toJson());
    }
}
