/*
 * Checked exception whose four constructors each pass an optional message and cause unchanged to
 * the matching Exception constructor.
 */
package com.fenrolix.android.driverapp.comm.connection;

public class ConnectionWatcherException extends Exception {

    public ConnectionWatcherException() {
        super();
    }

    public ConnectionWatcherException(String message) {
        super(message);
    }

    public ConnectionWatcherException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConnectionWatcherException(Throwable cause) {
        super(cause);
    }

}
