/*
 * Holds one phone contact's fields, and each list field starts out empty. Contacts sort by name,
 * with null names first.
 */
package com.bytedance.common.utility.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PhoneContact implements Comparable {
    public String name;
    public String mNickname;
    public String mOrganization;
    public String mNote;
    public JSONObject mExtra;
    public List<String> mMobile = new ArrayList<>();
    public List<Address> mAddress = new ArrayList<>();
    public List<String> mUrl = new ArrayList<>();
    public List<Im> mIm = new ArrayList<>();
    public List<String> mEmail = new ArrayList<>();

    public static class Im {
    }

    /**
     * A non-PhoneContact argument throws ClassCastException. A null name sorts before a set name,
     * and two null names are equal; otherwise this uses case-sensitive String order.
     */
    public int compareTo(Object other) {
        PhoneContact otherContact = (PhoneContact) other;
        if (this.name == null) {
            if (otherContact.name == null) {
                return 0;
            }
            return -1;
        } else if (otherContact.name == null) {
            return 1;
        } else {
            return this.name.compareTo(otherContact.name);
        }
    }

    @Override
    public String toString() {
        // Every field is included, and lists print through their own toString.
        return "PhoneContact{name='" + name + "', mobiles=" + mMobile + ", nickname='" + mNickname + "', organization='"
                + mOrganization + "', note='" + mNote + "', address=" + mAddress + ", urls=" + mUrl + ", socialProfiles="
                + mIm + ", email=" + mEmail + ", extra=" + mExtra + "}";
    }

    public static class Address {
    }
}
