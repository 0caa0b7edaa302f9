/*
 * A single thread drains a priority queue of PacketToSend over the current transceiver and reports
 * each outcome to the listener. run holds this object's monitor and releases it only inside wait,
 * so addPacketToSend, setTransceiver and quit run between passes. The thread idles until a
 * transceiver is set, then sends one queued packet per pass, or an empty keep-alive string after
 * 15 s without a send. On an IOException it reports the failure, drops the transceiver and waits
 * for a new one.
 */
package com.fenrolix.android.driverapp.comm.communication;

import android.util.Log;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.comm.connection.ConnectionWatcher;
import com.fenrolix.android.driverapp.comm.listeners.PacketProcessingListener;
import com.fenrolix.android.driverapp.util.ErrorProcessingHelper;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

public class WriterThread extends Thread {

	private static final String LOG_TAG = "WriterThread";
	private static final int QUEUE_WAIT_TIME = 100;
	private static final int KEEP_ALIVE_PERIOD = 15000;

	private final PacketProcessingListener packetProcessingListener;
	/**
	 * Packets leave in PacketToSend's natural order, not in arrival order.
	 */
	private final BlockingQueue<PacketToSend> queue = new PriorityBlockingQueue<>();
	private boolean quit = false;
	
	private StreamTransceiver transceiver;
	private ConnectionWatcher watcher;

	public WriterThread(PacketProcessingListener packetProcessingListener) {
		this.packetProcessingListener = packetProcessingListener;
	}

	public synchronized void addPacketToSend(PacketToSend packetToSend) {
		if (!queue.offer(packetToSend)) {
			Log.w(LOG_TAG, "cannot put packet to queue: " + packetToSend);
		}
		notifyAll();
	}

	/**
	 * The old transceiver is closed before it is replaced, and run is woken whether it is waiting
	 * for a transceiver or sleeping between passes.
	 */
	public synchronized void setTransceiver(StreamTransceiver transceiver, ConnectionWatcher watcher) {
		if (this.transceiver != null) {
			this.transceiver.close();
		}
		this.transceiver = transceiver;
		this.watcher = watcher;
		notifyAll();
	}


	@Override
	public synchronized void run() {
		while (!quit) {
			try {
				while (transceiver == null && !quit) {
					// wait releases the monitor, which lets setTransceiver or quit run.
					wait();
				}
			} catch (InterruptedException e) {
				// An interrupt only restarts the outer loop, which then rechecks quit.
				continue;
			}

			try {
				InnerLoop: {
					// Starting at 0 makes the first idle pass on a new transceiver send a
					// keep-alive at once.
					long lastPacketSentTime = 0;
					while (!quit) {

						PacketToSend packet = queue.poll();
						try {
							String data = null;
							if (packet != null) {
								data = packet.getData();
							} else {
								// For example, if the last send was at t and the queue is empty at
								// t+15001 ms, an empty string is sent, which goes out as a
								// zero-length frame.
								long deltaTime = System.currentTimeMillis() - lastPacketSentTime;
								if (deltaTime > KEEP_ALIVE_PERIOD) {
									data = "";
								}
							}

							if (data != null) {
								transceiver.transmitString(data, true);
								// The watcher hears of every successful write, keep-alives
								// included.
								watcher.connectionKeepAlive();
								lastPacketSentTime = System.currentTimeMillis();
							}

							if (packet != null) {
								packetSent(packet.getId());
							}
						} catch (IOException e) {
							if (packet != null) {
								packetFailed(packet.getId(), R.string.error_network_transmission_failed, e);
							}

							watcher.connectionError(e);
							// Clearing the transceiver sends the outer loop back to waiting for
							// setTransceiver.
							transceiver = null;
							break InnerLoop;
						}

						// The timed wait releases the monitor for up to 100 ms; notifyAll from
						// addPacketToSend wakes it early, so a newly queued packet is not held for
						// the full delay.
						wait(QUEUE_WAIT_TIME);
					}
				}
			} catch (InterruptedException e) {

			} catch (Exception e) {
				ErrorProcessingHelper.getInstance().processErrorSilently("Unexpected exception", e, LOG_TAG);
			}
		}
	}

	/**
	 * The loop stops after its current pass or wait; the transceiver is left as it is.
	 */
	public synchronized void quit() {
		quit = true;
		notifyAll();
	}

	private void packetSent(int packetId) {
		if (packetProcessingListener != null) {
			packetProcessingListener.onPacketSendingSuccess(packetId);
		}
	}

	private void packetFailed(int packetId, int errorMessageId, Exception e) {
		if (packetProcessingListener != null) {
			packetProcessingListener.onPacketSendingFailed(packetId, errorMessageId, e);
		}
	}

}
