// Stand-in for the heart-rate sensor SDK (not on Maven Central): the measurements a sensor streams.
package com.velvotro.androidcommunications.api.ble.model.gatt.client.pmd;

public enum PmdMeasurementType { ECG }
