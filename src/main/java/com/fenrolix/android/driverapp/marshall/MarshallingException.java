package com.fenrolix.android.driverapp.marshall;

/**
 * Unchecked, so callers need no throws clause. The cause keeps the underlying error.
 */
public class MarshallingException extends RuntimeException {

    public MarshallingException(Throwable cause) {
        super(cause);
    }
}
