package com.fenrolix.android.driverapp.comm.model;

/**
 * Common part of every packet, incoming and outgoing: its own id and the id of the packet it
 * answers. Jackson writes them under the bean names "id" and "requestId".
 */
public abstract class CommunicationPacket {

    /**
     * Id of a packet that has not been given one yet. OutputPacketIdGenerator replaces it before
     * sending.
     */
    public static final int UNDEF_ID = 0;

    private int id = UNDEF_ID;
    /**
     * Null when the packet answers nothing.
     */
    private Integer requestId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getRequestId() {
        return requestId;
    }

    public void setRequestId(Integer requestId) {
        this.requestId = requestId;
    }
}
