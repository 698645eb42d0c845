/*
 * Runtime checks that throw AssertionError with a fixed message when a boolean or null expectation
 * fails.
 */
package com.dalviza.melribex.util;

public class Assertions {
	/**
	 * Throws explicitly, so the checks run whether or not JVM assertions are enabled.
	 */
	private static void check(boolean value, String message) {
		if (!value) {
			throw new AssertionError(message);
		}
	}

	public static void assertTrue(boolean expression) {
		check(expression, "value is false, expected true");
	}

	public static void assertFalse(boolean expression) {
		check(!expression, "value is true, expected false");
	}

	public static void assertNotNull(Object value) {
		check(value != null, "value is null, expected non-null");
	}
}
