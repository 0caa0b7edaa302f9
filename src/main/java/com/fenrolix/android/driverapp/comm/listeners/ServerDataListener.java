/*
 * Callback that receives an InputPacket whenever server data arrives.
 */
package com.fenrolix.android.driverapp.comm.listeners;

import com.fenrolix.android.driverapp.comm.model.InputPacket;

public interface ServerDataListener {

    void serverDataReceived(InputPacket inputPacket);

}
