/*
 * Turns a content string into an InputPacket, signalling failure with UnmarshallingException.
 */
package com.fenrolix.android.driverapp.marshall;

import com.fenrolix.android.driverapp.comm.model.InputPacket;

public interface Unmarshaller {

    InputPacket unmarshallInputPacket(String content) throws UnmarshallingException;
}
