package com.dalviza.melribex.api.melribex;

/**
 * Status values sent as the status field when setting a Melribex's visibility.
 */
public enum MelribexStatus {
    HIDDEN,
    PUBLIC,
    USER_DELETED,
    ADMIN_DELETED,
    MOVED
}
