/*
 * Callback reporting, per packet id, whether sending succeeded or failed, with an error code.
 */
package com.fenrolix.android.driverapp.comm.listeners;

public interface PacketProcessingListener {

    void onPacketSendingSuccess(int packetId);

    void onPacketSendingFailed(int packetId, int errorCode, Exception e);

}
