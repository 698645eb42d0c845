package com.dalviza.melribex.encoder;

/**
 * The native encoder could not be set up or failed.
 */
public class EncoderException extends RuntimeException {

    public EncoderException(String message) {
        super(message);
    }
}
