/*
 * Reads every email and phone row from the device contacts provider and groups them into Contact
 * objects, each holding a list of handles. Phone numbers are parsed with US as the default region
 * and stored as E.164 digits without the leading plus, and rows whose number fails to parse are
 * dropped. A row is merged into the previous Contact when its display name matches that Contact's
 * name, so the grouping depends on the query's sort order. Returns an empty list when the query
 * gives no cursor.
 */
package com.dalviza.melribex.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.dalviza.melribex.activity.followFriends.Contact;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.List;

public class Contacts {
    public static List<Contact> loadContacts(Context context) {
        // Make a list of contacts structs
        List<Contact> contactList = new ArrayList<>();

        ContentResolver cr = context.getContentResolver();
        // The selection keeps only rows of the two MIME types, and sorting by CONTACT_ID keeps one
        // contact's rows adjacent, which the name check below relies on to merge them.
        Cursor cur = cr.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Email.MIMETYPE + "=? OR " + ContactsContract.CommonDataKinds.Phone.MIMETYPE + "=?",
                new String[] {
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE },
                ContactsContract.Data.CONTACT_ID);

        if (cur != null) {
            try {
            while (cur.moveToNext()) {
                String contactName = cur.getString(cur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                String contactData = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA));
                String mimeType = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.MIMETYPE));

                if (contactData != null && mimeType != null) {
                    String type;

                    if (mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                        type = "EMAIL";
                    } else {
                        type = "PHONE";

                        // The contactData is a phone at this point, parse it into E164 format
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        Phonenumber.PhoneNumber phoneNumber;
                        try {
                            // Numbers without a country prefix are read as US, e.g. "(415)
                            // 555-0123" becomes +14155550123 and is stored below as "14155550123".
                            phoneNumber = phoneUtil.parse(contactData, "US");
                        } catch (NumberParseException e) {
                            // An unparseable phone row is skipped entirely, so no handle and no
                            // new Contact come from it.
                            continue;
                        }
                        contactData = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                        if (contactData.startsWith("+")) {
                            contactData = contactData.substring(1);
                        }
                    }

                    Contact c;

                    // TextUtils.equals treats two null names as equal; only the last list entry is
                    // compared, so different contacts with the same name in adjacent rows share
                    // one Contact.
                    if (!contactList.isEmpty() && TextUtils.equals(contactList.get(contactList.size() - 1).name, contactName)) {
                        // We have multiple handles with the same name, so just
                        // update the last entered contact in the list.
                        c = contactList.get(contactList.size() - 1);

                        Contact.Handle h = new Contact.Handle();
                        h.contactMethod = type;
                        h.address = contactData;
                        c.handles.add(h);
                    } else {
                        c = new Contact();
                        c.name = contactName;
                        c.user = null;
                        c.handles = new ArrayList<>();

                        Contact.Handle h = new Contact.Handle();
                        h.contactMethod = type;
                        h.address = contactData;
                        c.handles.add(h);
                        contactList.add(c);
                    }
                }
            }

            } finally {
                // Closing in finally releases the cursor even if reading a row throws.
                cur.close();
            }
        }

        return contactList;
    }
}
