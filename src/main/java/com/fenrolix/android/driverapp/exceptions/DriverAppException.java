package com.fenrolix.android.driverapp.exceptions;

/**
 * An error of the app itself, as opposed to a library or system error. Checked; the callers
 * raise it inside Rx functions and callables, which may throw.
 */
public class DriverAppException extends Exception {

    public DriverAppException(String message) {
        super(message);
    }

    public DriverAppException(String message, Throwable cause) {
        super(message, cause);
    }
}
