// Stand-in for the heart-rate sensor SDK (not on Maven Central): the API of a simulated sensor, see
// com.velvotro.sdk.impl.BDBleApiImpl.
package com.velvotro.sdk.api;

public interface PolarBleApi {
    enum PolarBleSdkFeature { FEATURE_BATTERY_INFO, FEATURE_POLAR_ONLINE_STREAMING }

    enum PolarDeviceDataType { ECG }

    /** Connects to the sensor with this device id; the callback reports connecting and connected. */
    void a(String identifier);
}
