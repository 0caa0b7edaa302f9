package com.fenrolix.android.driverapp.util;

import com.fenrolix.android.driverapp.comm.model.OutputPacket;

/**
 * Генерирует id для {@link OutputPacket}.
 */
public class OutputPacketIdGenerator {
    public static final int UNDEF_ID = 0;
    /**
     * Starts at 1 so that generated ids differ from UNDEF_ID. The counter wraps on int overflow
     * after 2^31-1 ids.
     */
    private int nextOutputPacketId = 1;

    /**
     * Возвращает следующий свободный id для пакета
     *
     * @return следующее доступное значение id
     */
    public synchronized int getNextId() {
        return nextOutputPacketId++;
    }

    /**
     * A packet that already has a non-zero id keeps it.
     */
    public void setIdIfNotSet(OutputPacket packet) {
        if (packet.getId() == UNDEF_ID) {
            packet.setId(getNextId());
        }
    }
}
