package org.alvotec.errors;

/**
 * Base of the text and codec errors in this package; each constructor passes its arguments
 * straight to RuntimeException.
 */
public class TextException extends RuntimeException {
	public TextException() {
		super();
	}

	public TextException(String message) {
		super(message);
	}

	public TextException(String message, Throwable cause) {
		super(message, cause);
	}

	public TextException(Throwable cause) {
		super(cause);
	}
}
