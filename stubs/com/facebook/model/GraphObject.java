/*
 * Stand-in for com.facebook.model.GraphObject of the Facebook SDK 3 (served SDK 4 lacks it): an
 * object of the Graph API, read property by property.
 */
package com.facebook.model;

import java.util.List;

public interface GraphObject {
    Object getProperty(String propertyName);

    <T extends GraphObject> T getPropertyAs(String propertyName, Class<T> graphObjectClass);

    <T extends GraphObject> List<T> getPropertyAsList(String propertyName, Class<T> graphObjectClass);
}
