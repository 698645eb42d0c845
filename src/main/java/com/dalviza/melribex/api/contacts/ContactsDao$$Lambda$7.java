/*
 * Func1 that binds a dao, a mime-type set and a search term, then maps each SqlBrite.Query it
 * receives through filterContacts into a new query over the filtered, de-duplicated and sorted
 * rows; create builds one per term.
 */
package com.dalviza.melribex.api.contacts;

import com.squareup.sqlbrite.SqlBrite;

import java.util.Set;

import rx.functions.Func1;

public final class ContactsDao$$Lambda$7 implements Func1 {
    private final ContactsDao dao;
    private final Set filter;
    private final String term;

    private ContactsDao$$Lambda$7(ContactsDao dao, Set filter, String term) {
        this.dao = dao;
        this.filter = filter;
        this.term = term;
    }

    public static Func1 create(ContactsDao dao, Set filter, String term) {
        return new ContactsDao$$Lambda$7(dao, filter, term);
    }

    @Override
    public Object call(Object query) {
        return dao.filterContacts(filter, term, (SqlBrite.Query) query);
    }
}
