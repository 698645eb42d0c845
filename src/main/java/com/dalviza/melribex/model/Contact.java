/*
 * Plain data holder for a contact: a name, birthday text and a list of handles, each pairing an
 * address with its contact method. All fields are public and unchecked, and toString prints every
 * field, including the nested handles.
 */
package com.dalviza.melribex.model;

import java.util.List;

public class Contact {
    public String name;
    public String birthday;
    public List<Handle> handles;

    @Override
    public String toString() {
        return "Contact{" +
                "name='" + name + '\'' +
                ", birthday='" + birthday + '\'' +
                ", handles=" + handles +
                '}';
    }

    public static class Handle {
        public String address;
        public String contactMethod;

        @Override
        public String toString() {
            return "Handle{" +
                    "address='" + address + '\'' +
                    ", contactMethod='" + contactMethod + '\'' +
                    '}';
        }
    }
}
