package com.dalviza.melribex.http;

public class UnExpectedStatusCodeWithMessageException extends UnExpectedStatusCodeException {
    private String message;

    /**
     * Returns the field, not the status text built by the superclass.
     */
    @Override
    public String getMessage() {
        return message;
    }

    protected UnExpectedStatusCodeWithMessageException() {
        super(null);
    }
}
