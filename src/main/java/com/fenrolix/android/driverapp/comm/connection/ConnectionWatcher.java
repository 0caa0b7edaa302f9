/*
 * Callback contract for reporting connection keep-alive signals and connection errors.
 */
package com.fenrolix.android.driverapp.comm.connection;

public interface ConnectionWatcher {

    void connectionKeepAlive();

    void connectionError(Exception e);

}
