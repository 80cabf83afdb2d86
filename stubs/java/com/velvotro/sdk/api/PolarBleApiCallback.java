// Stand-in for the heart-rate sensor SDK (not on Maven Central): a callback that ignores every report
// unless a subclass overrides it.
package com.velvotro.sdk.api;

import com.velvotro.sdk.api.model.PolarDeviceInfo;

public abstract class PolarBleApiCallback implements PolarBleApiCallbackProvider {
    @Override
    public void deviceConnecting(PolarDeviceInfo info) {
    }

    @Override
    public void deviceConnected(PolarDeviceInfo info) {
    }

    @Override
    public void deviceDisconnected(PolarDeviceInfo info) {
    }
}
