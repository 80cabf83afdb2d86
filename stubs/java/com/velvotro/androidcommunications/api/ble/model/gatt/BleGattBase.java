// Stand-in for the heart-rate sensor SDK (not on Maven Central): a GATT client attached to a session.
package com.velvotro.androidcommunications.api.ble.model.gatt;

public abstract class BleGattBase {
}
