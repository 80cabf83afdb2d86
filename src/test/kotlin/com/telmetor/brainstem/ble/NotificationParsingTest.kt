/*
 * Feeds raw notification bytes through HrDeviceGattCallback on a shadow GATT connection and
 * collects what reaches the listener. The heart-rate cases vary the flags byte and the payload
 * length. The acceleration cases check big-endian fields, a 16-bit timestamp wrap between the two
 * readings and magnitudes whose squared sum exceeds Int.
 */
package com.telmetor.brainstem.ble

import android.bluetooth.BluetoothGattCharacteristic
import com.telmetor.brainstem.ble.helpers.AccelerationDataPair
import com.telmetor.brainstem.common.model.HeartRatePoint
import com.telmetor.brainstem.services.DeviceServiceLocalListener
import com.velvotro.sdk.api.model.PolarEcgData
import java.util.UUID
import kotlin.math.sqrt
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt

/** Heart Rate Measurement (RR intervals) and acceleration notifications as HrDeviceGattCallback decodes them. */
@RunWith(RobolectricTestRunner::class)
class NotificationParsingTest {
    private val points = ArrayList<HeartRatePoint>()
    private val accelerations = ArrayList<AccelerationDataPair>()
    /**
     * Only heart-rate points and acceleration pairs are kept; every other report is dropped.
     */
    private val listener = object : DeviceServiceLocalListener {
        override fun onConnectionState(connected: Boolean) {}
        override fun onServicesDiscovered(discovered: Boolean) {}
        override fun onHeartRateData(point: HeartRatePoint) { points += point }
        override fun onEcgValues(values: ArrayList<PolarEcgData.PolarEcgDataSample>) {}
        override fun onEcgSampleRate(sampleRate: Int) {}
        override fun onAccelerationData(data: AccelerationDataPair) { accelerations += data }
        override fun onBatteryLevel(level: Int) {}
        override fun onError(message: String) {}
    }
    private val device = HrDevice(listener)
    private val gatt = ShadowBluetoothGatt.newInstance(ShadowBluetoothDevice.newInstance("11:22:33:44:55:66"))
    private val callback = HrDeviceGattCallback(device, listener)

    /**
     * Takes ints so bytes above 0x7F can be written in hex; toByte keeps the low 8 bits.
     */
    private fun notify(uuid: UUID, vararg bytes: Int) =
        callback.onCharacteristicChanged(gatt, BluetoothGattCharacteristic(uuid, 0, 0), ByteArray(bytes.size) { bytes[it].toByte() })

    @Test
    fun heartRateMeasurementGivesRateAndRrIntervals() {
        // Flags 0x10 means RR intervals follow an 8-bit rate; 0xC0,0x03 and 0x00,0x04 are the
        // little-endian values 960 and 1024.
        notify(device.UUID_HEARTRATE_MEASUREMENT_CHAR, 0x10, 72, 0xC0, 0x03, 0x00, 0x04)
        // Flags 0x11 adds a 16-bit rate, 0x2C,0x01 = 300, followed by RR 960 and a stray 0x07.
        notify(device.UUID_HEARTRATE_MEASUREMENT_CHAR, 0x11, 0x2C, 0x01, 0xC0, 0x03, 0x07)
        notify(device.UUID_HEARTRATE_MEASUREMENT_CHAR, 0x00, 65)
        notify(device.UUID_HEARTRATE_MEASUREMENT_CHAR, 0x10, 0)
        // A 16-bit rate with only one byte yields no point, so five notifications give four.
        notify(device.UUID_HEARTRATE_MEASUREMENT_CHAR, 0x01, 72)
        assertEquals(listOf<Short>(72, 300, 65, 0), points.map { it.hr })
        assertArrayEquals(shortArrayOf(960, 1024), points[0].rrInts)
        // 16-bit rate; a lone last byte is no interval
        assertArrayEquals(shortArrayOf(960), points[1].rrInts)
        assertNull(points[2].rrInts)
        assertNull(points[3].rrInts)
    }

    @Test
    fun accelerationPairsDecodeBigEndianAndCounterWrap() {
        // Reading 1 has counter 0xA1, timestamp 0xFDE8 = 65000 and axes -200, 0, 4096; reading 2
        // has timestamp 500 and z 8192. The wrap gives 65536 - 65000 + 500 = 1036 ms.
        notify(device.UUID_ACCELERATION_DATA_CHAR, 0xA1, 0xFD, 0xE8, 0xFF, 0x38, 0, 0, 0x10, 0, 0x01, 0xF4, 0, 0, 0, 0, 0x20, 0)
        // A first byte of 0xA2 yields no pair, and neither does the short packet below.
        notify(device.UUID_ACCELERATION_DATA_CHAR, 0xA2, 0xFD, 0xE8, 0xFF, 0x38, 0, 0, 0x10, 0, 0x01, 0xF4, 0, 0, 0, 0, 0x20, 0)
        notify(device.UUID_ACCELERATION_DATA_CHAR, 0xA1, 0, 1)
        assertEquals(1, accelerations.size)
        val pair = accelerations[0]
        assertEquals(65000L, pair.reading1.timestamp)
        assertEquals(listOf<Short>(-200, 0, 4096), listOf(pair.reading1.x, pair.reading1.y, pair.reading1.z))
        assertEquals(1.036, pair.timeDelta, 1e-9)
        assertEquals(1036.0, (pair.reading2.date.time - pair.reading1.date.time).toDouble(), 1.0)
        // Magnitude is / 4096 - 1: reading 2 gives 8192 / 4096 - 1 = 1, and reading 1 gives
        // sqrt(200² + 4096²) / 4096 - 1 ≈ 0.0012.
        assertEquals(1.0, pair.reading2.acceleration, 1e-9)
        assertTrue(pair.reading1.acceleration < 0.002)
        // -32768 on every axis: the squares' sum passes Int's range
        notify(device.UUID_ACCELERATION_DATA_CHAR, 0xA1, 0, 1, 0x80, 0, 0x80, 0, 0x80, 0, 0, 2, 0x80, 0, 0x80, 0, 0x80, 0)
        assertEquals(8 * sqrt(3.0) - 1, accelerations[1].reading1.acceleration, 1e-9)
    }
}
