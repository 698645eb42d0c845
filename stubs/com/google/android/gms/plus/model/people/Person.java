/*
 * Stand-in for com.google.android.gms.plus.model.people.Person (Google+ API of Play Services),
 * which is not served here: a signed-in person's profile.
 */
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();
}
