/*
 * Shared stateless function that ignores its argument and always returns the mimetype equality
 * fragment with one positional placeholder.
 */
package com.dalviza.melribex.api.contacts;

import com.annimon.stream.function.Function;

final class ContactsDao$$Lambda$2 implements Function {
    private ContactsDao$$Lambda$2() {}

    private static final ContactsDao$$Lambda$2 instance = new ContactsDao$$Lambda$2();

    @Override // com.annimon.stream.function.Function
    public Object apply(Object arg0) {
        return "mimetype = ? ";
    }
}
