/*
 * An unchecked exception that carries only a message, so data-access code can throw it without
 * declaring it.
 */
package com.dalviza.melribex.api;

public class DaoException extends RuntimeException {
    public DaoException(String detailMessage) {
        super(detailMessage);
    }
}
