/*
 * Function that turns a search term into a display-name LIKE clause, recording the
 * wildcard-wrapped term in the captured argument list.
 */
package com.dalviza.melribex.api.contacts;

import com.annimon.stream.function.Function;

import java.util.List;

final class ContactsDao$$Lambda$3 implements Function {
    private List list;

    private ContactsDao$$Lambda$3(List list) {
        this.list = list;
    }

    @Override
    public Object apply(Object term) {
        return ContactsDao.displayNameLike(list, (String) term);
    }
}
