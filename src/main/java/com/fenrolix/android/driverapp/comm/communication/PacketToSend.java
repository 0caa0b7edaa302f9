package com.fenrolix.android.driverapp.comm.communication;

/**
 * A marshalled packet waiting for the writer. The writer's priority queue takes packets in
 * ascending id order, so older packets go out first.
 */
public class PacketToSend implements Comparable<PacketToSend> {

    private final int id;
    private final String data;

    public PacketToSend(int id, String data) {
        this.id = id;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    @Override
    public int compareTo(PacketToSend other) {
        return Integer.compare(id, other.id);
    }

    @Override
    public String toString() {
        return "PacketToSend[id=" + id + "]";
    }
}
