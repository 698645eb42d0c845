package com.dalviza.melribex.util;

/**
 * Older name of {@link KeyboardUtil}: showKeyboard(View) and hideKeyboard(View) are inherited.
 */
public class KeyboardUtils extends KeyboardUtil {
}
