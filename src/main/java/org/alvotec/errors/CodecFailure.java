/*
 * Specialises CodecException without adding state; each constructor forwards its arguments
 * unchanged, so catching CodecException also catches this.
 */
package org.alvotec.errors;

public class CodecFailure extends CodecException {
	public CodecFailure() {
		super();
	}

	public CodecFailure(String message) {
		super(message);
	}

	public CodecFailure(String message, Throwable cause) {
		super(message, cause);
	}

	public CodecFailure(Throwable cause) {
		super(cause);
	}
}
