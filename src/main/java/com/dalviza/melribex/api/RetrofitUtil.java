/*
 * Declares an empty utility class with no fields or methods.
 */
package com.dalviza.melribex.api;

public class RetrofitUtil {
}
