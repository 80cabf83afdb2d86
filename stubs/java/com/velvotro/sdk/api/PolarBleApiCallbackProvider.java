// Stand-in for the heart-rate sensor SDK (not on Maven Central): what the simulated sensor reports
// about a device's connection.
package com.velvotro.sdk.api;

import com.velvotro.sdk.api.model.PolarDeviceInfo;

public interface PolarBleApiCallbackProvider {
    void deviceConnecting(PolarDeviceInfo info);

    void deviceConnected(PolarDeviceInfo info);

    void deviceDisconnected(PolarDeviceInfo info);
}
