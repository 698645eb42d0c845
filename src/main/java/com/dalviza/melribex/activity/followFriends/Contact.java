package com.dalviza.melribex.activity.followFriends;

import com.dalviza.melribex.model.User;

import java.util.List;

/**
 * Address book entry read by Contacts.readContacts and sent with UploadAddressBookCommand. One
 * contact may carry several handles, each with its own contactMethod.
 */
public class Contact
{
    public String name;
    public String birthday;
    public List<Handle> handles;
    /**
     * The app user this address book entry belongs to, once known; null for a contact just read
     * from the device.
     */
    public User user;

    public static class Handle
    {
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

    @Override
    public String toString() {
        return "Contact{" +
                "name='" + name + '\'' +
                ", birthday='" + birthday + '\'' +
                ", handles=" + handles +
                '}';
    }
}
