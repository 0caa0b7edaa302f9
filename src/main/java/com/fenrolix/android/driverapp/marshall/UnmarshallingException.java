/*
 * Unchecked exception carrying a message, a cause or both; extending RuntimeException lets it pass
 * through methods without throws clauses.
 */
package com.fenrolix.android.driverapp.marshall;

public class UnmarshallingException extends RuntimeException {

    public UnmarshallingException(String message) {
        super(message);
    }

    public UnmarshallingException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnmarshallingException(Throwable cause) {
        super(cause);
    }
}
