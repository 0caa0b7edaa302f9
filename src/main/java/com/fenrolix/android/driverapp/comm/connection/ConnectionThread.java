/*
 * Runs a background thread that keeps one socket connection to the server while login parameters
 * are set and packets are waiting to be sent. sendPacket marshals each packet, queues it and wakes
 * the thread. run then checks reachability with HTTP HEAD requests and opens a socket. It hands
 * one transceiver and watcher to the writer and reader threads, sends the login packet first, then
 * passes queued packets on while watching for errors or a missing keep-alive. After a failure it
 * closes the connection and retries after a delay. Every state change happens under this object's
 * monitor, with wait/notifyAll waking the loop, and status changes go to NetworkStatusListener.
 */
package com.fenrolix.android.driverapp.comm.connection;

import android.util.Log;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.comm.communication.LoginParams;
import com.fenrolix.android.driverapp.comm.communication.PacketToSend;
import com.fenrolix.android.driverapp.comm.communication.ReaderThread;
import com.fenrolix.android.driverapp.comm.communication.SimpleStreamTransceiver;
import com.fenrolix.android.driverapp.comm.communication.WriterThread;
import com.fenrolix.android.driverapp.comm.listeners.ErrorListener;
import com.fenrolix.android.driverapp.comm.listeners.NetworkStatusListener;
import com.fenrolix.android.driverapp.comm.listeners.PacketProcessingListener;
import com.fenrolix.android.driverapp.comm.listeners.ServerDataListener;
import com.fenrolix.android.driverapp.comm.model.OutputPacket;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.marshall.Marshaller;
import com.fenrolix.android.driverapp.marshall.MarshallerImpl;
import com.fenrolix.android.driverapp.marshall.UnmarshallerImpl;
import com.fenrolix.android.driverapp.util.ErrorProcessingHelper;
import com.fenrolix.android.driverapp.util.Generators;
import com.fenrolix.android.driverapp.util.OutputPacketIdGenerator;
import com.fenrolix.android.driverapp.util.UrlUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ConnectionThread extends Thread {

    private static final String LOG_TAG = "ConnectionThread";

    /**
     * Pause between passes of the send loop. It is done with wait, so the monitor is released and
     * disconnect or sendPacket can get in.
     */
    private static final int SLEEP_PERIOD = 100; // msec
    /**
     * Used as the socket connect timeout, the socket read timeout and both timeouts of each HTTP
     * check.
     */
    private static final int SOCKET_TIMEOUT = 30 * 1000; // 30 sec
    private static final int CONN_RETRY_DELAY = 30 * 1000; // 30 sec
    /**
     * If no keep-alive has been recorded for 300000 ms, the connection is treated as timed out.
     */
    private static final int CONN_KEEP_ALIVE_CHECK_PERIOD = 5 * 60 * 1000; // 5 min

    private final NetworkStatusListener networkStatusListener;
    private final ErrorListener errorListener;
    private final PacketProcessingListener packetProcessingListener;

    private final Marshaller marshaller = new MarshallerImpl();
    private final OutputPacketIdGenerator outputPacketIdGenerator = Generators.getOutputPacketIdGenerator();

    /**
     * Filled by sendPacket and drained one packet per loop pass. Packets stay here across
     * reconnects until they are handed to the writer.
     */
    private final BlockingQueue<PacketToSend> packetsToSend = new LinkedBlockingQueue<>();

    private final WriterThread writerThread;
    private final ReaderThread readerThread;

    // network status: 0 unknown, 1 ok, 2 no internet, 3 service inactive, 4 connection failed
    private volatile int networkStatus = NetworkStatusListener.NETWORK_STATUS_UNKNOWN;
    /**
     * networkStatus above is volatile so that getNetworkStatus can read it without the lock. The
     * fields below are guarded by this object's monitor.
     */
    private LoginParams loginParams;

    /**
     * Set by sendPacket and cleared by disconnect or by a failed connectivity check. While it is
     * false the run loop stays idle.
     */
    private boolean shouldBeConnected = false;
    private boolean quit = false;

    public ConnectionThread(ServerDataListener eventsDataListener, NetworkStatusListener networkStatusListener,
                            ErrorListener errorListener, PacketProcessingListener packetProcessingListener) {
        this.networkStatusListener = networkStatusListener;
        this.errorListener = errorListener;
        this.packetProcessingListener = packetProcessingListener;
        // The helper threads are created here but only started in start().
        writerThread = new WriterThread(packetProcessingListener);
        readerThread = new ReaderThread(new UnmarshallerImpl(), eventsDataListener);
    }

    public synchronized void setLoginParams(LoginParams loginParams) {
        // The new parameters are compared with the previous ones, which are null on the first
        // call. A reconnect only drops the connection: a new one is opened on the next sendPacket.
        boolean shouldReconnect = loginParams.shouldReconnect(this.loginParams);
        this.loginParams = loginParams;
        if (shouldReconnect) {
            disconnect();
        }
    }

    public synchronized boolean isLoginParamsSet() {
        return loginParams != null;
    }

    /**
     * The socket is not closed here. The send loop sees the cleared flag within one SLEEP_PERIOD,
     * leaves, and closes it.
     */
    public synchronized void disconnect() {
        shouldBeConnected = false;
        setNetworkStatus(NetworkStatusListener.NETWORK_STATUS_UNKNOWN);
        notifyAll();
    }

    /**
     * The flag is set before disconnect's notifyAll, so run wakes up, sees quit and stops. Then
     * the helper threads are stopped.
     */
    public synchronized void quit() {
        this.quit = true;
        disconnect();
        writerThread.quit();
        readerThread.quit();
    }

    /**
     * The packet is marshalled on the caller's thread. Only the first packet sent while idle sets
     * the flag and wakes run.
     */
    public synchronized void sendPacket(OutputPacket outputPacket) {
        String json = marshallOutputPacket(outputPacket);
        packetsToSend.add(new PacketToSend(outputPacket.getId(), json));
        if (!shouldBeConnected) {
            shouldBeConnected = true;
            notifyAll();
        }
    }

    private String marshallOutputPacket(OutputPacket outputPacket) {
        // Each packet gets an id before it becomes JSON, so failure callbacks can name it by that
        // id.
        outputPacketIdGenerator.setIdIfNotSet(outputPacket);
        return marshaller.marshallOutputPacket(outputPacket);
    }

    @Override
    public synchronized void start() {
        super.start();
        writerThread.start();
        readerThread.start();
    }

    @Override
    public void run() {
        // The whole loop holds the monitor except while inside wait, so the synchronized public
        // methods run only while this thread is waiting.
        synchronized (this) {
            while (!quit) {
                try {
                    // Sleeps until there is something to send and parameters exist, or until quit
                    // is requested.
                    while ((!shouldBeConnected || loginParams == null) && !quit) {
                        wait();
                    }
                    if (quit || loginParams == null) {
                        continue;
                    }

                    // The HTTP checks run while the monitor is held, so callers of the
                    // synchronized methods can block for up to the timeouts of both checks.
                    checkConnectivity();

                    // Only the head of the queue is reported as failed, and peek leaves it queued.
                    // The flag is cleared so nothing more happens until the next sendPacket.
                    if (networkStatus != NetworkStatusListener.NETWORK_STATUS_OK) {
                        packetFailed(
                                packetsToSend.peek(),
                                getErrorMsgIdForNetworkStatus(networkStatus),
                                null
                        );
                        shouldBeConnected = false;
                        continue;
                    }
                } catch (InterruptedException e) {
                    continue;
                }

                while (!quit && shouldBeConnected) {
                    Socket socket = null;
                    DataInputStream in = null;
                    DataOutputStream out = null;
                    try {
                        socket = new Socket();
                        socket.setSoTimeout(SOCKET_TIMEOUT);
                        socket.connect(loginParams.createConnectAddress(), SOCKET_TIMEOUT);

                        // The status becomes OK only after the socket has actually connected.
                        setNetworkStatus(NetworkStatusListener.NETWORK_STATUS_OK);

                        in = new DataInputStream(socket.getInputStream());
                        out = new DataOutputStream(socket.getOutputStream());
                        // A new watcher for each connection keeps errors from an earlier socket
                        // from ending this one. Reader and writer share it and the transceiver.
                        ConnectionWatcherImpl connectionWatcher = new ConnectionWatcherImpl();
                        SimpleStreamTransceiver transceiver = new SimpleStreamTransceiver(in, out);
                        writerThread.setTransceiver(transceiver, connectionWatcher);
                        readerThread.setTransceiver(transceiver, connectionWatcher);

                        // Starts the keep-alive clock from the moment of connecting.
                        connectionWatcher.connectionKeepAlive();

                        // The login packet reaches the writer before any queued packet.
                        writerThread.addPacketToSend(createLoginPacket());

                        while (shouldBeConnected) {
                            // At most one queued packet is passed on per pass, about one every
                            // SLEEP_PERIOD.
                            PacketToSend newPacketToSend = packetsToSend.poll();
                            if (newPacketToSend != null) {
                                writerThread.addPacketToSend(newPacketToSend);
                            }

                            long now = System.currentTimeMillis();
                            // Errors recorded by the reader or writer end the connection by way of
                            // this exception. For example, a last keep-alive at t and now at
                            // t+300000 gives a timeout.
                            if (connectionWatcher.isError()) {
                                throw new ConnectionWatcherException("connection error", connectionWatcher.getException());
                            } else if ((now - connectionWatcher.getLastKeepAliveTime()) >= CONN_KEEP_ALIVE_CHECK_PERIOD) {
                                throw new ConnectionWatcherException("connection timed out");
                            }
                            // wait rather than sleep releases the monitor, and notifyAll can end
                            // it early.
                            wait(SLEEP_PERIOD);
                        }

                    } catch (InterruptedException e) {
                        continue;
                    } catch (IOException e) {
                        // I/O and watcher failures both mark the connection as failed, then fall
                        // through to the close and retry below.
                        setNetworkStatus(NetworkStatusListener.NETWORK_STATUS_CONN_FAILED);
                    } catch (ConnectionWatcherException e) {
                        setNetworkStatus(NetworkStatusListener.NETWORK_STATUS_CONN_FAILED);
                    } catch (Exception e) {
                        // Other exceptions are reported but leave the network status unchanged.
                        reportError("unexpected error", e);
                    }
                    // Runs after every normal or failed exit from the send loop, including one
                    // caused by disconnect.
                    closeConnection(socket, in, out);
                    // Retries only while the connection is still wanted. A notifyAll from
                    // disconnect or quit ends the delay early.
                    if (shouldBeConnected) {
                        try {
                            wait(CONN_RETRY_DELAY);
                        } catch (InterruptedException e) {
                            // ignored
                        }
                    }
                }
            }
        }
    }

    private void packetFailed(PacketToSend packetToSend, int msgId, Exception e) {
        // Does nothing when the queue was empty, where peek returned null, or when no listener was
        // given.
        if (packetProcessingListener != null && packetToSend != null) {
            packetProcessingListener.onPacketSendingFailed(
                    packetToSend.getId(),
                    msgId,
                    e
            );
        }
    }

    private PacketToSend createLoginPacket() {
        // Built from the current login parameters and given an id through the same path as every
        // other packet.
        OutputRequest outputRequest = loginParams.createLoginRequest();
        String json = marshallOutputPacket(outputRequest);
        return new PacketToSend(outputRequest.getId(), json);
    }

    private void checkConnectivity() {
        // Classifies reachability. If the server's check URL answers, the status is OK. If only
        // the general internet check URL answers, the service counts as inactive. If neither
        // answers, there is no internet.
        String deploymentCheckUrl = loginParams.createDeploymentCheckUrl();
        int newNetworkStatus;
        if (checkUrlAccessibility(deploymentCheckUrl)) {
            newNetworkStatus = NetworkStatusListener.NETWORK_STATUS_OK;
        } else if (checkUrlAccessibility(UrlUtil.getInetCheckUrl())) {
            newNetworkStatus = NetworkStatusListener.NETWORK_STATUS_FENROLIX_SERVICE_INACTIVE;
        } else {
            newNetworkStatus = NetworkStatusListener.NETWORK_STATUS_NO_INET;
        }
        setNetworkStatus(newNetworkStatus);
    }

    /**
     * Any HTTP response counts as reachable, a 404 included; only an IOException gives false.
     * Redirects are not followed, so a redirect response also counts.
     */
    private static boolean checkUrlAccessibility(String fullUrl) {
        boolean connected = true;
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(fullUrl).openConnection();
            con.setConnectTimeout(SOCKET_TIMEOUT);
            con.setReadTimeout(SOCKET_TIMEOUT);
            con.setInstanceFollowRedirects(false);
            con.setRequestMethod("HEAD");
            con.getResponseCode();
        } catch (IOException e) {
            connected = false;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return connected;
    }

    private void setNetworkStatus(int networkStatus) {
        // Notifies the listener only on a real change, passing both the old and the new value.
        if (this.networkStatus != networkStatus) {
            int oldNetworkStatus = this.networkStatus;
            this.networkStatus = networkStatus;
            if (networkStatusListener != null) {
                networkStatusListener.onNetworkStatusChanged(
                        oldNetworkStatus,
                        this.networkStatus
                );
            }
        }
    }

    /**
     * Each close has its own try, so one failed close does not skip the others.
     */
    private void closeConnection(Socket socket, DataInputStream in, DataOutputStream out) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // no-op
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                // no-op
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // no-op
            }
        }
    }

    /**
     * The error is logged, passed to ErrorProcessingHelper and then to the optional listener.
     */
    private void reportError(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        ErrorProcessingHelper.getInstance().processErrorSilently(msg, e, LOG_TAG);
        if (errorListener != null) {
            errorListener.onError(msg, e);
        }
    }

    /**
     * Only the three failure statuses have messages; OK and UNKNOWN throw. run calls this only
     * after checkConnectivity has set OK, service-inactive or no-internet, and not for OK, so the
     * two mapped failure cases are the only ones that reach it.
     */
    private static int getErrorMsgIdForNetworkStatus(int networkStatus) {
        int msgId;
        switch (networkStatus) {
            case NetworkStatusListener.NETWORK_STATUS_NO_INET:
                msgId = R.string.error_network_no_inet;
                break;
            case NetworkStatusListener.NETWORK_STATUS_FENROLIX_SERVICE_INACTIVE:
                msgId = R.string.error_network_fenrolix_service_inactive;
                break;
            case NetworkStatusListener.NETWORK_STATUS_CONN_FAILED:
                msgId = R.string.error_network_connection_failed;
                break;
            default:
                throw new IllegalArgumentException("Unsupported status: " + networkStatus);
        }
        return msgId;
    }

    /**
     * Reads without the lock; the volatile field makes the latest status visible.
     */
    public int getNetworkStatus() {
        return networkStatus;
    }
}
