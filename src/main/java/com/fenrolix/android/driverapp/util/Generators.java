/*
 * Holds one OutputPacketIdGenerator, created at class load, and every call to the getter returns
 * that same instance.
 */
package com.fenrolix.android.driverapp.util;

public class Generators {

    private static final OutputPacketIdGenerator outputPacketIdGenerator = new OutputPacketIdGenerator();

    public static OutputPacketIdGenerator getOutputPacketIdGenerator() {
        return outputPacketIdGenerator;
    }

}
