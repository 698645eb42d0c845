/*
 * Stand-in for com.facebook.model.GraphUser of the Facebook SDK 3 (served SDK 4 lacks it): the
 * Graph API's user.
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();

    String getUsername();
}
