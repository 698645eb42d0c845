/*
 * Built through create, this function records each selection argument in the captured list via
 * ContactsDao.addSelectionArg and passes the value through unchanged.
 */
package com.dalviza.melribex.api.contacts;

import com.annimon.stream.function.Function;

import java.util.List;

public final class ContactsDao$$Lambda$5 implements Function {
    private final List list;

    private ContactsDao$$Lambda$5(List list) {
        this.list = list;
    }

    public static Function create(List list) {
        return new ContactsDao$$Lambda$5(list);
    }

    @Override
    public Object apply(Object selectionArg) {
        return ContactsDao.addSelectionArg(list, (String) selectionArg);
    }
}
