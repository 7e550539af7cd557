/*
 * Wraps a CharacterCodingException as a TextException, so callers can get the cause back with its
 * specific type.
 */
package org.alvotec.errors;

import java.nio.charset.CharacterCodingException;

public class CharsetDecodeFailure extends TextException {
	public CharsetDecodeFailure(String message, CharacterCodingException cause) {
		super(message, cause);
	}

	public CharsetDecodeFailure(CharacterCodingException cause) {
		super(cause);
	}

	/**
	 * The cast relies on both constructors taking only a CharacterCodingException as the cause.
	 */
	public CharacterCodingException getCodingCause() {
		return (CharacterCodingException)super.getCause();
	}

	@Override public Throwable getCause() { return getCodingCause(); }
}
