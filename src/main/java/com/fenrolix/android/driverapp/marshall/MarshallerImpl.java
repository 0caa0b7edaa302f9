/*
 * Serializes outgoing packets to JSON text through JsonHelper, turning any IOException into the
 * unchecked MarshallingException that the Marshaller interface declares.
 */
package com.fenrolix.android.driverapp.marshall;

import com.fenrolix.android.driverapp.comm.model.OutputPacket;
import com.fenrolix.android.driverapp.util.JsonHelper;

import java.io.IOException;

public class MarshallerImpl implements Marshaller {

    @Override
    public String marshallOutputPacket(OutputPacket outputPacket) {
        try {
            return JsonHelper.serializeJson(outputPacket);
        } catch (IOException e) {
            throw new MarshallingException(e);
        }
    }
}
