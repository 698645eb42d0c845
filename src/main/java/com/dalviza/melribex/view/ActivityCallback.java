/*
 * Empty interface: implementing it requires no methods and adds only the type.
 */
package com.dalviza.melribex.view;

public interface ActivityCallback {

}
