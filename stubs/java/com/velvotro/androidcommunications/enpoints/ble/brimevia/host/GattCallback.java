// Stand-in for the heart-rate sensor SDK (not on Maven Central): passes a session's link events to
// the connection handler.
package com.velvotro.androidcommunications.enpoints.ble.brimevia.host;

import com.velvotro.androidcommunications.enpoints.ble.brimevia.host.connection.ConnectionHandler;

public class GattCallback {
    public final ConnectionHandler a;

    public GattCallback(ConnectionHandler a) {
        this.a = a;
    }
}
