/*
 * Stores cursors by name in a concurrent map and exposes lookups as Optional values. LiveApiCursor
 * is a view bound to one manager and one name: each getter and setter looks the name up again at
 * call time, so it acts on whatever cursor is currently stored there. When nothing is stored,
 * getters return null or false and setters do nothing, and reset removes the entry. Live views
 * cannot be rebuilt from a Parcel.
 */
package com.dalviza.melribex.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiCursorManager {
    /**
     * Package-private so CursorTransformer can put cursors here. ConcurrentHashMap rejects null
     * keys, so findCursor(null) throws NullPointerException rather than returning an empty
     * Optional.
     */
    Map<String, ApiCursor> cursors = new ConcurrentHashMap<String, ApiCursor>(5);

    public final Optional<ApiCursor> findCursor(String name) {
        return Optional.ofNullable(cursors.get(name));
    }

    public static class LiveApiCursor extends ApiCursor {
        private ApiCursorManager manager;

        private String name;

        LiveApiCursor(@NonNull ApiCursorManager manager, @NonNull String name) {
            this.manager = Objects.requireNonNull(manager, "ApiCursorManager required");
            this.name = Objects.requireNonNull(name, "name required");
        }

        @NonNull
        public String getName() {
            return name;
        }

        /**
         * Removes the shared entry, which also empties every other LiveApiCursor with the same
         * name until a new cursor is stored under it.
         */
        public void reset() {
            ApiCursorManager m = this.manager;
            String n = this.name;
            m.cursors.remove(n);
        }

        @Nullable
        @Override
        public String getFirst() {
            return manager.findCursor(this.name)
                    .map(c -> c.getFirst())
                    .orElse(null);
        }

        @Override
        public void setFirst(String _value) {
            // Updates the stored cursor in place and never creates an entry, so a write made
            // before any cursor is stored is lost.
            manager.findCursor(this.name)
                    .ifPresent(c -> c.setFirst(_value));

        }

        @Nullable
        @Override
        public String getLast() {
            return manager.findCursor(this.name)
                    .map(c -> c.getLast())
                    .orElse(null);
        }

        @Override
        public void setLast(String _value) {
            manager.findCursor(this.name)
                    .ifPresent(c -> c.setLast(_value));
        }

        @Override
        public boolean getHasMore() {
            return manager.findCursor(this.name)
                    .map(c -> c.getHasMore())
                    .orElse(false);
        }

        @Override
        public void setHasMore(boolean _value) {
            manager.findCursor(this.name)
                    .ifPresent(c -> c.setHasMore(_value));
        }

        /**
         * Both methods throw, so unparcelling a live view always fails.
         */
        public static final Parcelable.Creator<ApiCursor> CREATOR = new Parcelable.Creator() {
            public ApiCursor createFromParcel(Parcel source) {
                throw new RuntimeException("Don't try to parcel Live cursors");
            }

            public ApiCursor[] newArray(int size) {
                throw new RuntimeException("Don't try to parcel Live cursors");
            }
        };
    }
}
