// Stand-in for the heart-rate sensor SDK (not on Maven Central): the device a connection report is about.
package com.velvotro.sdk.api.model;

public final class PolarDeviceInfo {
    /** The device id. */
    public final String a;

    public PolarDeviceInfo(String a) {
        this.a = a;
    }
}
