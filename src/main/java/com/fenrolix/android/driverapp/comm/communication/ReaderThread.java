/*
 * Runs one background loop that reads raw string packets from the current StreamTransceiver. Each
 * read is reported to the ConnectionWatcher as keep-alive, and each non-empty packet is
 * unmarshalled and handed to the ServerDataListener. The loop waits on its own monitor until
 * setTransceiver supplies a transceiver, drops it on an IOException and then waits for the next
 * one. quit closes the current transceiver before taking the monitor and setting the stop flag.
 */
package com.fenrolix.android.driverapp.comm.communication;

import com.fenrolix.android.driverapp.comm.connection.ConnectionWatcher;
import com.fenrolix.android.driverapp.comm.listeners.ServerDataListener;
import com.fenrolix.android.driverapp.comm.model.InputPacket;
import com.fenrolix.android.driverapp.marshall.Unmarshaller;
import com.fenrolix.android.driverapp.marshall.UnmarshallingException;
import com.fenrolix.android.driverapp.util.ErrorProcessingHelper;

import java.io.IOException;

public class ReaderThread extends Thread {

    private static final String LOG_TAG = "ReaderThread";

    private final Unmarshaller unmarshaller;
    private final ServerDataListener serverDataListener;

    private StreamTransceiver transceiver;
    private ConnectionWatcher watcher;
    /**
     * Read and written only while holding this object's monitor.
     */
    private boolean quit = false;

    public ReaderThread(final Unmarshaller unmarshaller,
                        final ServerDataListener serverDataListener) {
        this.unmarshaller = unmarshaller;
        this.serverDataListener = serverDataListener;
    }

    public synchronized void setTransceiver(final StreamTransceiver transceiver
            , final ConnectionWatcher watcher) {
        // While run is active it holds this monitor except inside wait(), which it enters only
        // when transceiver is null. So this method gets in only when the reader is idle or has not
        // started, and the close here applies to a transceiver set before the thread ran.
        if (this.transceiver != null) {
            this.transceiver.close();
        }
        this.transceiver = transceiver;
        this.watcher = watcher;
        // Wakes run out of wait() so it picks up the new transceiver or sees quit.
        notifyAll();
    }

    @Override
    public synchronized void run() {
        while (!quit) {
            try {
                while (transceiver == null) {
                    wait();
                }
                try {
                    final String rawPacket = transceiver.receiveString();
                    // Every completed read counts as keep-alive, including an empty string.
                    watcher.connectionKeepAlive();
                    // Empty packets are skipped after the keep-alive, and nothing is parsed when
                    // no listener is set.
                    if (rawPacket.length() > 0 && serverDataListener != null) {
                        final InputPacket inputPacket = unmarshaller
                                .unmarshallInputPacket(rawPacket);
                        serverDataListener.serverDataReceived(inputPacket);
                    }
                } catch (final IOException e) {
                    // Dropping the transceiver makes the loop wait for a new one; the watcher then
                    // receives the exception.
                    transceiver = null;
                    watcher.connectionError(e);
                } catch (final UnmarshallingException e) {
                    // A packet that fails to unmarshal is reported and skipped; the connection
                    // stays in use.
                    ErrorProcessingHelper.getInstance().processErrorSilently("Error unmarshalling input packet", e, LOG_TAG);
                } catch (final Exception e) {
                    ErrorProcessingHelper.getInstance().processErrorSilently("Unexpected error", e, LOG_TAG);
                }
            } catch (final InterruptedException e) {

            }
        }
    }

    public void quit() {
        // Reads the field without the lock and closes it first, because run holds the monitor for
        // the whole of a blocking receiveString.
        final StreamTransceiver currentTransceiver = transceiver;
        if (currentTransceiver != null) {
            currentTransceiver.close();
        }
        synchronized (this) {
            // Setting quit and calling notifyAll wakes run if it is in wait(), so it rechecks the
            // flag and leaves the loop.
            quit = true;
            notifyAll();
        }
    }
}
