/*
 * Checked exception whose constructors only pass an optional message and cause to Exception, so
 * callers must declare or catch it.
 */
package com.dalviza.melribex.model;

public class IllegalFrameDurationException extends Exception {

	private static final long serialVersionUID = 2517121194404145077L;

	public IllegalFrameDurationException() {
	}

	public IllegalFrameDurationException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public IllegalFrameDurationException(String detailMessage) {
		super(detailMessage);
	}

	public IllegalFrameDurationException(Throwable throwable) {
		super(throwable);
	}
}
