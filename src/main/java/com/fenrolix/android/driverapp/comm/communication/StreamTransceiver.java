/*
 * The contract for sending and receiving whole strings as framed packets, and for closing the
 * connection.
 */
package com.fenrolix.android.driverapp.comm.communication;

import java.io.IOException;

public interface StreamTransceiver {
	public void transmitString(String data, boolean flush) throws IOException;
	public String receiveString() throws IOException;
	public void close();
}
