/*
 * Empty class: it declares no fields, methods or constructors.
 */
package com.dalviza.melribex.renderer;

public class CamUtil {
}
