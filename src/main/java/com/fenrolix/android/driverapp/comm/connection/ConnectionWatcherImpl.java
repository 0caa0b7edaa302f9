/*
 * Records the latest keep-alive time and any reported error under this object's monitor, then
 * wakes every thread waiting on it with notifyAll.
 */
package com.fenrolix.android.driverapp.comm.connection;

public class ConnectionWatcherImpl implements ConnectionWatcher {

    private Exception exception;
    /**
     * Set at construction, so elapsed time counts from creation until the first keep-alive
     * arrives.
     */
    private long lastKeepAliveTime = System.currentTimeMillis();
    private boolean error = false;

    @Override
    public synchronized void connectionKeepAlive() {
        lastKeepAliveTime = System.currentTimeMillis();
        notifyAll();
    }

    @Override
    public synchronized void connectionError(Exception e) {
        exception = e;
        error = true;
        notifyAll();
    }

    public boolean isError() {
        return error;
    }

    public Exception getException() {
        return exception;
    }

    public long getLastKeepAliveTime() {
        return lastKeepAliveTime;
    }

}
