// Stand-in for the heart-rate sensor SDK (not on Maven Central): keeps the sessions of the simulated
// sensors and tells whether Bluetooth is on.
package com.velvotro.androidcommunications.enpoints.ble.brimevia.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import com.velvotro.androidcommunications.enpoints.ble.brimevia.host.connection.ConnectionHandler;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BDDeviceListenerImpl {
    public final ConnectionHandler j;
    private final Context context;
    private final Map<String, BDDeviceSessionImpl> sessions = new ConcurrentHashMap<>();

    public BDDeviceListenerImpl(Context context, ConnectionHandler j) {
        this.context = context;
        this.j = j;
    }

    /** Whether the Bluetooth adapter is on. */
    public boolean a() {
        BluetoothManager manager = context.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Closes every session. */
    public void c() {
        for (BDDeviceSessionImpl session : sessions.values()) j.h(session);
    }

    /** Closes every session and forgets them. */
    public void d() {
        c();
        sessions.clear();
    }

    public BDDeviceSessionImpl session(String id) {
        return sessions.get(id);
    }

    public BDDeviceSessionImpl openSession(String id) {
        return sessions.computeIfAbsent(id, BDDeviceSessionImpl::new);
    }
}
