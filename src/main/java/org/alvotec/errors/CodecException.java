/*
 * Subclass of TextException whose four constructors pass message and cause straight to the parent,
 * adding no state.
 */
package org.alvotec.errors;

public class CodecException extends TextException {
	public CodecException() {
		super();
	}

	public CodecException(String message) {
		super(message);
	}

	public CodecException(String message, Throwable cause) {
		super(message, cause);
	}

	public CodecException(Throwable cause) {
		super(cause);
	}
}
