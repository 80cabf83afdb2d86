package com.telmetor.brainstem.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import com.telmetor.brainstem.services.MonitorService
import com.velvotro.sdk.impl.SensorFile
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf

/**
 * The host's side of the GATT path, a device like the sensor SDK's simulated one: a standard BLE
 * heart-rate sensor on Robolectric's Bluetooth shadows. It advertises the heart-rate service to
 * scans, accepts GATT connections (heart-rate and battery services), and while the client has
 * switched on heart-rate notifications (CCCD) it sends one Heart Rate Measurement a second, played
 * from the sensor file (-Dbrainstem.sensor.file, format of stubs/sensor/sample-sensor.txt): 8-bit
 * heart rate and RR intervals in 1/1024 s, as the Bluetooth spec has them.
 */
class SimulatedGattSensor(val name: String = "HRM-5E6F", val address: String = "11:22:33:44:55:66", val battery: Int = 87) {
    val device = MonitorService.bluetoothAdapter!!.getRemoteDevice(address)
    private val file = SensorFile.load()
    private val radio = Executors.newSingleThreadScheduledExecutor()
    private var gatt: BluetoothGatt? = null

    init {
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { accept(it) }
        // Advertising: flags, the 16-bit heart-rate service UUID and the complete local name
        val nameBytes = name.toByteArray()
        val adv = byteArrayOf(2, 0x01, 0x06, 3, 0x03, 0x0D, 0x18, (nameBytes.size + 1).toByte(), 0x09) + nameBytes
        val scanner = MonitorService.bluetoothAdapter!!.bluetoothLeScanner
        shadowOf(scanner).addScanResult(ScanResult(device, ScanRecord.parseFromBytes(adv), -55, 0))
    }

    /** A client's connectGatt: the link comes up a moment later, then notifications go out while enabled. */
    private fun accept(gatt: BluetoothGatt) {
        this.gatt = gatt
        val hr = characteristic(HR_MEASUREMENT, PROPERTY_NOTIFY)
        val level = characteristic(BATTERY_LEVEL, PROPERTY_READ or PROPERTY_NOTIFY).apply { value = byteArrayOf(battery.toByte()) }
        shadowOf(gatt).addDiscoverableService(BluetoothGattService(HR_SERVICE, 0).apply { addCharacteristic(hr) })
        shadowOf(gatt).addDiscoverableService(BluetoothGattService(BATTERY_SERVICE, 0).apply { addCharacteristic(level) })
        shadowOf(gatt).allowCharacteristicNotification(hr)
        shadowOf(gatt).allowCharacteristicNotification(level)
        radio.schedule({ shadowOf(gatt).notifyConnection(address) }, 100, TimeUnit.MILLISECONDS)
        var second = 0L
        radio.scheduleAtFixedRate({
            val on = hr.getDescriptor(CCCD).value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
            if (this.gatt === gatt && shadowOf(gatt).isConnected && !shadowOf(gatt).isClosed && on) {
                val sample = file.hr(second++).a[0]
                val rrs = sample.b.flatMap { val v = it * 1024 / 1000; listOf(v.toByte(), (v shr 8).toByte()) }
                val value = byteArrayOf(if (rrs.isEmpty()) 0 else 0x10, sample.a.toByte()) + rrs.toByteArray()
                hr.value = value
                shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, hr, value)
            }
        }, 1, 1, TimeUnit.SECONDS)
    }

    /** The sensor goes out of range: the link drops with a timeout, as a remote loss reports it. */
    fun dropLink() {
        val gatt = gatt ?: return
        this.gatt = null
        radio.execute { shadowOf(gatt).gattCallback.onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED) }
    }

    fun powerOff() {
        gatt = null
        radio.shutdownNow()
    }

    private fun characteristic(uuid: UUID, properties: Int) = BluetoothGattCharacteristic(uuid, properties, 0).apply {
        addDescriptor(BluetoothGattDescriptor(CCCD, 0).apply { value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE })
    }

    companion object {
        val HR_SERVICE: UUID = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")
        val HR_MEASUREMENT: UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb")
        val BATTERY_SERVICE: UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
        val BATTERY_LEVEL: UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
