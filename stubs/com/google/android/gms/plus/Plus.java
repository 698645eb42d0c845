/*
 * Stand-in for com.google.android.gms.plus.Plus (Google+ sign-in API of Play Services), which is
 * not served here. It is a sign-in service that can't be had: no account is signed in through
 * it, so the current person and the account name are null.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            return null;
        }
    };

    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient client) {
            return null;
        }
    };

    private Plus() {
    }

    public interface People {
        Person getCurrentPerson(GoogleApiClient client);
    }

    public interface Account {
        String getAccountName(GoogleApiClient client);
    }
}
