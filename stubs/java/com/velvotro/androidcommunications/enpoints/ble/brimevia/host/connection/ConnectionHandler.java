// Stand-in for the heart-rate sensor SDK (not on Maven Central): moves a session through its states
// on link events and reports each change.
package com.velvotro.androidcommunications.enpoints.ble.brimevia.host.connection;

import com.velvotro.androidcommunications.api.ble.model.BleDeviceSession.DeviceSessionState;
import com.velvotro.androidcommunications.enpoints.ble.brimevia.host.BDDeviceSessionImpl;
import java.util.function.Consumer;

public class ConnectionHandler {
    private final Consumer<BDDeviceSessionImpl> stateChanged;

    public ConnectionHandler(Consumer<BDDeviceSessionImpl> stateChanged) {
        this.stateChanged = stateChanged;
    }

    /** Link up: the session is open. */
    public void k(BDDeviceSessionImpl session) {
        set(session, DeviceSessionState.SESSION_OPEN);
    }

    /** Link lost: the session is closed. */
    public void l(BDDeviceSessionImpl session) {
        set(session, DeviceSessionState.SESSION_CLOSED);
    }

    /** Connecting started. */
    public void m(BDDeviceSessionImpl session) {
        set(session, DeviceSessionState.SESSION_OPENING);
    }

    /** Link lost while open: the session is parked until the link is up again. */
    public void e(BDDeviceSessionImpl session) {
        if (session.a == DeviceSessionState.SESSION_OPEN) set(session, DeviceSessionState.SESSION_OPEN_PARK);
    }

    /** Closing started. */
    public void g(BDDeviceSessionImpl session) {
        if (session.a != DeviceSessionState.SESSION_CLOSED) set(session, DeviceSessionState.SESSION_CLOSING);
    }

    /** Closes the session. */
    public void h(BDDeviceSessionImpl session) {
        g(session);
        l(session);
    }

    private synchronized void set(BDDeviceSessionImpl session, DeviceSessionState state) {
        if (session.a == state) return;
        session.a = state;
        stateChanged.accept(session);
    }
}
