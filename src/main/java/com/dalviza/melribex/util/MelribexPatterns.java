package com.dalviza.melribex.util;

import java.util.regex.Pattern;

/**
 * Patterns the legacy registration screens check input against.
 */
public final class MelribexPatterns {
    /** An email address, as the platform matches it. */
    public static final Pattern EMAIL_ADDRESS = android.util.Patterns.EMAIL_ADDRESS;

    private MelribexPatterns() {
    }
}
