/*
 * Stateless function shared through instance(); whatever it is applied to, it returns
 * ContactsDao.mimeTypeSelection(), so mapping a stream yields one placeholder clause per element.
 */
package com.dalviza.melribex.api.contacts;

import com.annimon.stream.function.Function;

public final class ContactsDao$$Lambda$6 implements Function {
    private ContactsDao$$Lambda$6() {}

    private static final ContactsDao$$Lambda$6 instance = new ContactsDao$$Lambda$6();

    public static Function instance() {
        return instance;
    }

    @Override // com.annimon.stream.function.Function
    public Object apply(Object arg0) {
        return ContactsDao.mimeTypeSelection();
    }
}
