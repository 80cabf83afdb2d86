// Stand-in for the heart-rate sensor SDK (not on Maven Central): the session of one simulated sensor.
package com.velvotro.androidcommunications.enpoints.ble.brimevia.host;

import com.velvotro.androidcommunications.api.ble.model.BleDeviceSession;
import com.velvotro.androidcommunications.api.ble.model.gatt.BleGattBase;
import java.util.HashSet;

public class BDDeviceSessionImpl extends BleDeviceSession {
    /** The device id. */
    public final String id;
    /** The GATT clients attached to the session. */
    public final HashSet<BleGattBase> c = new HashSet<>();

    public BDDeviceSessionImpl(String id) {
        this.id = id;
    }

    /** Told whether the session is being authenticated; a simulated sensor needs no authentication. */
    public void g(boolean authenticating) {
    }
}
