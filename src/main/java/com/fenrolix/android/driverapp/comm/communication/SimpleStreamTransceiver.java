/*
 * Frames UTF-8 strings over a pair of byte streams with a big-endian length prefix. Lengths up to
 * 0xFFFE bytes take a 2-byte unsigned short; longer ones take the 0xFFFF marker followed by a
 * 4-byte int. Both directions reject lengths above MAX_LONG_PACKET_LENGTH with an IOException.
 */
package com.fenrolix.android.driverapp.comm.communication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SimpleStreamTransceiver implements StreamTransceiver {
	
	/**
	 * 0xFFFF is reserved as the long marker, so a short length stops one below it. For example, a
	 * 10-byte string is prefixed with 00 0A, and a 70,000-byte string with FF FF followed by the
	 * int 70000.
	 */
	public static final int MAX_SHORT_PACKET_LENGTH = 0xFFFE;
	public static final int MAX_LONG_PACKET_LENGTH = 20000000; //максимальный длинный пакет данных - ограничиваем размер 20 000 000 байт
	private static final int LONG_PACKET_MARKER = 0xFFFF;
	private static final String UTF_8 = "UTF-8";
	
	private final DataInputStream in;
	private final DataOutputStream out;
	
	private volatile boolean closed = false;
	
	public SimpleStreamTransceiver(InputStream in, OutputStream out) {
		this.in = new DataInputStream(in);
		this.out = new DataOutputStream(out);
	}

	@Override
	public void transmitString(String data, boolean flush) throws IOException {
		byte[] strBytes = data.getBytes(UTF_8);
		int packetLength = strBytes.length;
		if (packetLength > MAX_LONG_PACKET_LENGTH) {
			throw new IOException("Transmitting packet length is too big: " + packetLength + ". Max allowed length is " + MAX_LONG_PACKET_LENGTH);
		} else 
		if (packetLength <= MAX_SHORT_PACKET_LENGTH) {
			out.writeShort(packetLength);
		} else {
			out.writeShort(LONG_PACKET_MARKER);
			out.writeInt(packetLength);
		}

		out.write(strBytes);
		if (flush)
			out.flush();
	}

	@Override
	public String receiveString() throws IOException {
		int packetLength = in.readUnsignedShort();
		if (packetLength == LONG_PACKET_MARKER) {
			packetLength = in.readInt();
		}
		// The check runs before the buffer is allocated, so an oversized length header never
		// triggers a large allocation.
		if (packetLength > MAX_LONG_PACKET_LENGTH) {
			throw new IOException("Received packet length is too big: " + packetLength + ". Max allowed length is " + MAX_LONG_PACKET_LENGTH);
		}
		
		byte[] strBytes = new byte[packetLength];
		// readFully blocks until every byte has arrived, or throws EOFException if the stream ends
		// first.
		in.readFully(strBytes);
		return new String(strBytes, UTF_8);
	}

	@Override
	public void close() {
		if(closed)
			return;
		
		// Each stream is closed in its own try block, so a failure on the input does not skip
		// closing the output.
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
}
