/*
 * Holds the shared tracking context as one mutable Android Parcelable value: a should-track flag,
 * the logged-in user, the play session id, tab, location, sub-location, location id and screen id.
 * Each nullable field is read back through an Optional getter, so callers get an empty Optional
 * instead of a raw null. Instances move between components by parceling, so writeToParcel and the
 * Parcel constructor must keep the same field order. clone gives a separate copy whose fields can
 * be changed without affecting the source.
 */
package com.dalviza.melribex.metrics;

import android.os.Parcel;
import android.os.Parcelable;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.AbstractModelObject;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.util.Strings;

public class TrackingGlobals extends AbstractModelObject implements Cloneable {
        
        /**
         * Starts true, so a fresh instance is tracked until set otherwise; it is parceled as a
         * single byte.
         */
        private boolean shouldTrackEvent = true;
        private User loggedInUser;
        private String playSessionId;
        private String tab;
        private String location;
        private String subLocation;
        private String locationId;
        private String screenId;

        public TrackingGlobals () {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them: a byte for the flag
         * (any non-zero byte reads as true), the user as a generic value, then six strings;
         * reordering either side shifts every later field.
         */
        protected TrackingGlobals (Parcel source) {
                shouldTrackEvent = source.readByte() != 0;
                // readValue is given the User class loader so the parceled user can be rebuilt.
                loggedInUser = (User) source.readValue(User.class.getClassLoader());
                playSessionId = source.readString();
                tab = source.readString();
                location = source.readString();
                subLocation = source.readString();
                locationId = source.readString();
                screenId = source.readString();
        }

        public boolean isShouldTrackEvent () {
                return shouldTrackEvent;
        }

        public void setShouldTrackEvent (boolean shouldTrackEvent) {
                this.shouldTrackEvent = shouldTrackEvent;
        }

        /**
         * Optional.ofNullable turns an unset user into an empty Optional; the other getters below
         * work the same way.
         */
        public Optional<User> getLoggedInUser () {
                return Optional.ofNullable(loggedInUser);
        }

        public void setLoggedInUser (User loggedInUser) {
                this.loggedInUser = loggedInUser;
        }

        public Optional<String> getPlaySessionId () {
                return Optional.ofNullable(playSessionId);
        }

        public void setPlaySessionId (String playSessionId) {
                this.playSessionId = playSessionId;
        }

        public Optional<String> getTab () {
                return Optional.ofNullable(tab);
        }

        public void setTab (String tab) {
                this.tab = tab;
        }

        public Optional<String> getLocation () {
                return Optional.ofNullable(location);
        }

        public void setLocation (String location) {
                this.location = location;
        }

        public Optional<String> getSubLocation () {
                return Optional.ofNullable(subLocation);
        }

        public void setSubLocation (String subLocation) {
                this.subLocation = subLocation;
        }

        public Optional<String> getLocationId () {
                return Optional.ofNullable(locationId);
        }

        public void setLocationId (String locationId) {
                this.locationId = locationId;
        }
        
        /**
         * Only returns a fresh id from Strings.randomId and does not store it, so callers pass the
         * result to setScreenId themselves.
         */
        public static String generateNewScreenId () {
                return Strings.randomId();
        }
        
        public Optional<String> getScreenId () {
                return Optional.ofNullable(screenId);
        }
        
        public void setScreenId (String screenId) {
                this.screenId = screenId;
        }

        @Override
        public TrackingGlobals clone () {
                // Builds the copy field by field instead of calling super.clone, so no
                // CloneNotSupportedException can arise; the copy points to the same User object as
                // the original.
                TrackingGlobals out = new TrackingGlobals();
                out.shouldTrackEvent = this.shouldTrackEvent;
                out.loggedInUser = this.loggedInUser;
                out.playSessionId = this.playSessionId;
                out.tab = this.tab;
                out.location = this.location;
                out.subLocation = this.subLocation;
                out.locationId = this.locationId;
                out.screenId = this.screenId;
                return out;
        }

        @Override
        public int describeContents () {
                // No file descriptors are written, so no content flags are reported.
                return 0;
        }

        @Override
        public void writeToParcel (Parcel parcel, int flags) {
                // The flag is written as a byte, 1 for true and 0 for false.
                parcel.writeByte((byte) (this.shouldTrackEvent ? 1 : 0));
                parcel.writeValue(this.loggedInUser);
                parcel.writeString(this.playSessionId);
                parcel.writeString(this.tab);
                parcel.writeString(this.location);
                parcel.writeString(this.subLocation);
                parcel.writeString(this.locationId);
                parcel.writeString(this.screenId);
        }

        /**
         * Android uses this creator to rebuild instances from a Parcel and to allocate typed
         * arrays of them.
         */
        public static final Parcelable.Creator<TrackingGlobals> CREATOR = new Parcelable.Creator<TrackingGlobals>() {
                @Override
                public TrackingGlobals createFromParcel (Parcel source) {
                        return new TrackingGlobals(source);
                }

                @Override
                public TrackingGlobals[] newArray (int size) {
                        return new TrackingGlobals[size];
                }
        };
}
