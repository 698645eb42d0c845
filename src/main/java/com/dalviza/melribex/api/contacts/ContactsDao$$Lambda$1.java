/*
 * Function that appends each string it receives to the captured list and returns that same string
 * unchanged.
 */
package com.dalviza.melribex.api.contacts;

import com.annimon.stream.function.Function;

import java.util.List;

final class ContactsDao$$Lambda$1 implements Function {
    private List list;

    private ContactsDao$$Lambda$1(List list) {
        this.list = list;
    }

    @Override
    public Object apply(Object arg0) {
        String value = (String) arg0;
        list.add(value);
        return value;
    }
}
