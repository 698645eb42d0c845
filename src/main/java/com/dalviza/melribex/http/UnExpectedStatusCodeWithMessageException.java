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

    /**
     * For a response whose body carried the reason, given here as message.
     */
    public UnExpectedStatusCodeWithMessageException(Response response, String message) {
        super(response);
        this.message = message;
    }
}
