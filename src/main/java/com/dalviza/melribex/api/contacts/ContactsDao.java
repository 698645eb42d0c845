/*
 * Reads phone and email rows from a contacts query and turns them into Contact objects or into a
 * filtered in-memory cursor. contactMapper converts one row, while filterContacts runs a query
 * once, keeps matching rows, drops repeated name and value pairs, sorts by similarity to the term
 * and wraps the result in a new query. The static helpers build selection fragments while
 * appending their positional arguments to a shared list, so clauses and arguments must be added in
 * the same order.
 */
package com.dalviza.melribex.api.contacts;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Patterns;

import com.annimon.stream.Optional;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.AbstractDao;
import com.dalviza.melribex.util.SQL;
import com.dalviza.melribex.util.StringSearches;
import com.dalviza.melribex.util.Strings;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import rx.functions.Func1;

public class ContactsDao extends AbstractDao {

    /**
     * This order is also the index order filterContacts reads with cursor.getString(i), so the
     * source query must project exactly these columns in this order.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static final String[] columns = new String[] {
            "data1",
            "_id",
            "mimetype",
            "photo_uri",
            "display_name",
            "photo_thumb_uri"
    };

    public static final Func1<Cursor, Contact> contactMapper = row -> {
        final String display_name = SQL.getString(row, "display_name");
        final String contactId = SQL.getString(row, "_id");
        final String dataValue = SQL.getString(row, "data1");
        final String mimeType = SQL.getString(row, "mimetype");
        final Uri photoUri = SQL.getUri(row, "photo_uri");
        final Uri photoThumbUri = SQL.getUri(row, "photo_thumb_uri");

        final Contact contact = new Contact();
        contact.setId(contactId);
        contact.setDisplayName(Optional.ofNullable(display_name).map(Strings::trimToNull).orElse(null));
        contact.setPhotoUri(photoUri);
        contact.setThumbnailUri(photoThumbUri);

        // A null mimetype makes this String switch throw NullPointerException; any other unknown
        // type is logged and yields a contact with neither phone nor email set.
        switch (mimeType) {
            case "vnd.android.cursor.item/phone_v2":
                contact.setPhoneNumber(Optional.ofNullable(dataValue).map(Strings::trimToNull).orElse(null));
                break;
            case "vnd.android.cursor.item/email_v2":
                contact.setEmailAddress(Optional.ofNullable(dataValue).map(Strings::trimToNull).orElse(null));
                break;
            default:
                Log.w("FG/ContactsDao", "Unknown contact type: " + mimeType);
        }
        return contact;
    };

    public ContactsDao(Context context) {
        super(context);
    }

    /**
     * Runs the query at once and closes its cursor before returning; the returned query always
     * hands back the same MatrixCursor instance, so a second reader sees the position the first
     * one left.
     */
    SqlBrite.Query filterContacts(Set<String> mimeTypes, String term, SqlBrite.Query contacts) {
        Cursor cursor = contacts.run();
        List<Map<String, String>> results = new ArrayList<>(cursor.getCount());
        try {
            Set<String> distinctValues = new HashSet<>();
            while (cursor.moveToNext()) {
                String displayName = SQL.getString(cursor, "display_name");
                String data = SQL.getString(cursor, "data1");
                // An empty mimeTypes set lets every row through regardless of term; otherwise the
                // term must prefix-match the display name or occur in the data, and the set's
                // contents are never checked.
                if (mimeTypes.isEmpty()
                    || StringSearches.prefixMatch(term, displayName)
                    || StringSearches.containsMatch(term, data)) {
                    // For example 1-555-123-4567 becomes 15551234567 and then 5551234567; this
                    // normalized value only feeds the duplicate key, because the stored record
                    // reads the raw column again.
                    if (data != null && Patterns.PHONE.matcher(data).matches()) {
                        // normalize phone numbers: digits only, without a leading 1
                        data = data.replaceAll("[\\D]", "");
                        if (data.startsWith("1")) {
                            data = data.substring(1);
                        }
                    }
                    // keep only rows whose (trimmed, lower-cased) display name and data pair is unique
                    if (distinctValues.add(Strings.trimToEmpty(SQL.getString(cursor,
                            "display_name")).toLowerCase(Locale.US) + "_" +
                            Strings.trimToEmpty(data).toLowerCase(Locale.US))) {
                        // Reached only for the first row with a given key, so later duplicates are
                        // dropped; values are copied as strings by column index.
                        Map<String, String> record = new HashMap<>(columns.length);
                        for (int i = 0; i < columns.length; i++) {
                            record.put(columns[i], cursor.getString(i));
                        }
                        results.add(record);
                    }
                }
            }
        }
        finally {
            SQL.close(cursor);
        }
        Comparator<String> similarityComparator = StringSearches.similarityComparator(term);
        // Null names compare as empty strings; Collections.sort is stable, so rows the comparator
        // ties keep their cursor order.
        Collections.sort(results, (lhs, rhs) -> {
            String left = Optional.ofNullable(lhs.get("display_name")).orElse("");
            String right = Optional.ofNullable(rhs.get("display_name")).orElse("");
            return similarityComparator.compare(left, right);
        });
        // Uses the same columns as the source, so contactMapper can read the filtered rows
        // unchanged.
        MatrixCursor filteredCursor = new MatrixCursor(columns);
        for (Map<String, String> result: results) {
            final MatrixCursor.RowBuilder row = filteredCursor.newRow();
            for (int i = 0; i < columns.length; i++) {
                row.add(result.get(columns[i]));
            }
        }

        return new SqlBrite.Query() {
            @Override
            public final Cursor run() {
                return filteredCursor;
            }
        };
    }

    /**
     * Wraps the term in % on both sides, so "ann" becomes the argument "%ann%" and matches names
     * containing it anywhere; the ? in the returned clause binds to that argument by position.
     */
    static String displayNameLike(List<String> args, String term) {
        args.add("%" + term + "%");
        return "lower(display_name) like ? ";
    }

    static String dataLike(List<String> args, String term) {
        args.add("%" + term + "%");
        return "lower(data1) like ? ";
    }

    /**
     * Appends the value as the next positional argument and returns it, so it can pass through a
     * stream map.
     */
    static String addSelectionArg(List<String> args, String value) {
        args.add(value);
        return value;
    }

    static String mimeTypeSelection() {
        return "mimetype = ? ";
    }

}
