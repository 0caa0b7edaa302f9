package com.fenrolix.android.driverapp.exceptions;

/**
 * The server answered a request with a failure. The message is the text for the user.
 */
public class ServerRequestException extends DriverAppException {

    public ServerRequestException(String message) {
        super(message);
    }
}
