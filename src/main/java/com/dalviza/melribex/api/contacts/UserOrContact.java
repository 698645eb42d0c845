/*
 * Wraps either a user or a contact so both can sit in one list, then separates them again. merge
 * wraps all users first and all contacts after them, while split sorts wrappers back out by which
 * field is set. Equality and hashing look only at the wrapped ids.
 */
package com.dalviza.melribex.api.contacts;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.annimon.stream.Collectors;
import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.dalviza.melribex.api.user.User;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class UserOrContact {
    public User user;
    public Contact contact;

    /**
     * Keeps duplicates and input order; a null element inside either collection becomes a wrapper
     * with both fields null.
     */
    public static List<UserOrContact> merge(@NonNull Collection<User> users, @NonNull Collection<Contact> contacts) {
        Objects.requireNonNull(users, "users may not be null");
        Objects.requireNonNull(contacts, "contacts may not be null");
        return Stream.<com.dalviza.melribex.api.contacts.UserOrContact>concat(
            Stream.<User>of(users).map(UserOrContact::new),
            Stream.<Contact>of(contacts).map(UserOrContact::new)
        ).collect(Collectors.<com.dalviza.melribex.api.contacts.UserOrContact>toList());
    }

    /**
     * Traverses source twice; a wrapper with both public fields set lands in both lists, and one
     * with neither set is dropped.
     */
    public static Pair<List<User>, List<Contact>> split(@NonNull Collection<UserOrContact> source) {
        Objects.requireNonNull(source, "source may not be null");
        return Pair.<List<User>, List<Contact>>create(
            Stream.<com.dalviza.melribex.api.contacts.UserOrContact>of(source)
                .filter(UserOrContact::hasUser)
                .map((userOrContact) -> userOrContact.user)
                .collect(Collectors.<User>toList()),
            Stream.<com.dalviza.melribex.api.contacts.UserOrContact>of(source)
                .filter((userOrContact) -> userOrContact.contact != null)
                .map((userOrContact) -> userOrContact.contact)
                .collect(Collectors.<Contact>toList()));
    }

    public UserOrContact(User user) {
        this.user = user;
    }

    public UserOrContact(Contact contact) {
        this.contact = contact;
    }

    public final boolean hasUser() {
        return user != null;
    }

    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    /**
     * Built from the same two ids as equals, so equal wrappers share a hash code.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(Optional.ofNullable(user).map(User::getId).orElse(null))
            .append(Optional.ofNullable(contact).map(Contact::getId).orElse(null))
            .toHashCode();

    }

    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;
        // Equal when user ids match and contact ids match, with nulls counting as equal; a wrapper
        // around a user with id 7 equals any other wrapper around a user with id 7 and no contact,
        // even if other fields differ.
        if (UserOrContact.class.isInstance(object)) {
            UserOrContact reference = UserOrContact.class.cast(object);
            isEqual =  new EqualsBuilder()
                .append(Optional.ofNullable(user).map(User::getId).orElse(null),
                        Optional.ofNullable(reference.user).map(User::getId).orElse(null))
                .append(Optional.ofNullable(contact).map(Contact::getId).orElse(null),
                        Optional.ofNullable(reference.contact).map(Contact::getId).orElse(null))
                .isEquals();
        }
        return isEqual;
    }
}
