package com.samsung.lighting.storage.exception;

/**
 * Thrown when a URI or a schema lookup names a table the database does not hold, or when the
 * provider cannot reach its database. Unchecked, as the ContentProvider methods declare nothing.
 */
public class InvalidTableNameException extends RuntimeException {

    public InvalidTableNameException(String message) {
        super(message);
    }
}
