package com.fenrolix.android.driverapp.marshall;

import com.fenrolix.android.driverapp.comm.model.OutputPacket;

/**
 * Converts outgoing packets to text for sending. Failures are reported as MarshallingException.
 */
public interface Marshaller {

    /**
     * Returns the string representation of the outputPacket suitable for sending.
     *
     * @param outputPacket the output packet to marshall
     * @return the string representation of the outputPacket suitable for sending
     */
    String marshallOutputPacket(OutputPacket outputPacket) throws MarshallingException;
}
