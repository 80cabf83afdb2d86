// Stand-in for the heart-rate sensor SDK (not on Maven Central): a connection to one simulated sensor.
package com.velvotro.androidcommunications.api.ble.model;

public abstract class BleDeviceSession {
    public enum DeviceSessionState { SESSION_CLOSED, SESSION_OPENING, SESSION_OPEN, SESSION_OPEN_PARK, SESSION_CLOSING }

    /** The state of the session. */
    public volatile DeviceSessionState a = DeviceSessionState.SESSION_CLOSED;
}
