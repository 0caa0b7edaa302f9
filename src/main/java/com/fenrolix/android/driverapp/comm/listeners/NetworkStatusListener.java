/*
 * Callback reporting a move between two network status codes, taken from the int constants 0 to 4
 * declared here.
 */
package com.fenrolix.android.driverapp.comm.listeners;

public interface NetworkStatusListener {

    int NETWORK_STATUS_UNKNOWN = 0;

    int NETWORK_STATUS_OK = 1;

    int NETWORK_STATUS_NO_INET = 2;

    int NETWORK_STATUS_FENROLIX_SERVICE_INACTIVE = 3;

    int NETWORK_STATUS_CONN_FAILED = 4;

    void onNetworkStatusChanged(int oldStatus, int newStatus);

}
