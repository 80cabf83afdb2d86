package com.telmetor.brainstem.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.util.Log

import com.telmetor.brainstem.ble.helpers.AccelerationDataParser
import com.telmetor.brainstem.ble.helpers.ParseResult
import com.telmetor.brainstem.common.model.HeartRatePoint
import com.telmetor.brainstem.services.DeviceServiceLocalListener

import java.util.Date

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Turns Android GATT callbacks for one HrDevice into operation outcomes and emitted results on
 * that device. Replies to requested steps (service discovery, the battery read and descriptor
 * writes) go back through completeOperation, resolveOperation or reportError. Unrequested
 * notifications for battery, heart rate and acceleration are parsed and handed to emitResult under
 * BleOperation.UNKNOWN. On connect it sets the shared connection state, tells the listener and
 * launches, in the device scope, an ordered setup of discovery, battery read and battery
 * notifications, each result returned before the next step begins. On a disconnect with an error
 * status it cleans up the GATT and schedules a reconnect after reconnectDelayMs.
 */
class HrDeviceGattCallback(private val device: HrDevice,
    private val listener: DeviceServiceLocalListener) : BluetoothGattCallback() {

    /**
     * Answers the SERVICE_DISCOVERY step started in onConnectionStateChange; any status other than
     * GATT_SUCCESS is reported as an error for that same step.
     */
    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        val operation = HrDevice.BleOperation.SERVICE_DISCOVERY
        if (status == BluetoothGatt.GATT_SUCCESS) {
            device.completeOperation(operation, HrDevice.OpResult.ServiceDiscoveryDone, "Services discovered successfully", gatt)
        } else {
            device.reportError(operation, "Failed to discover services: status = $status", gatt)
        }
    }

    /**
     * This overload receives the bytes as a parameter, and the deprecated overload below forwards
     * here, so both read paths share this handler. The battery level characteristic is the only
     * read this class requests; a successful read of any other UUID is still reported as an error,
     * under UNKNOWN.
     */
    override fun onCharacteristicRead(gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
        Log.d(device.tag, "${gatt.device.name}: onCharacteristicRead: ${characteristic.uuid}-${characteristic.service.uuid}")

        val operation = when (characteristic.uuid) {
            device.UUID_BATTERY_LEVEL_CHAR -> HrDevice.BleOperation.READ_BATTERY_LEVEL
            else -> HrDevice.BleOperation.UNKNOWN
        }

        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (characteristic.uuid == device.UUID_BATTERY_LEVEL_CHAR) {
                // The parsed value settles the pending READ_BATTERY_LEVEL step through
                // resolveOperation instead of being emitted here.
                device.resolveOperation(operation, device.parseCharacteristicValue(characteristic, value))
            } else {
                device.reportError(operation, "onCharacteristicRead: unexpected characteristic UUID: ${characteristic.uuid}", gatt)
            }
        } else {
            device.reportError(operation, "Failed to read characteristic: ${characteristic.uuid} with status = $status", gatt)
        }
    }

    /**
     * Older callback variant with no value argument. It takes the bytes from characteristic.value
     * and forwards them to the overload above. A null value is reported as an error instead of
     * being forwarded.
     */
    @Deprecated("Deprecated in Java")
    override fun onCharacteristicRead(gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic, status: Int) {
        Log.d(device.tag, "${gatt.device.name}: onCharacteristicRead[DEPRECATED]: ${characteristic.uuid}-${characteristic.service.uuid}")

        val operation = when (characteristic.uuid) {
            device.UUID_BATTERY_LEVEL_CHAR -> HrDevice.BleOperation.READ_BATTERY_LEVEL
            else -> HrDevice.BleOperation.UNKNOWN
        }

        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Ensure characteristic.value is not null if we are to use it.
            val value = characteristic.value
            if (value != null) { // Check the characteristic's internal value
                Log.d(device.tag, "Value: ${value.contentToString()}")
                onCharacteristicRead(gatt, characteristic, value, status)
            } else {
                device.reportError(operation, "Characteristic value is null", gatt)
            }
        } else {
            device.reportError(operation, "onCharacteristicRead failed for ${characteristic.uuid} with status $status", gatt)
        }
    }

    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        // Deprecated notification variant. A null characteristic.value becomes an empty array,
        // which the handler below treats as heart rate data that is too short, or as an empty
        // acceleration packet, depending on the UUID.
        onCharacteristicChanged(gatt, characteristic, characteristic.value ?: ByteArray(0))
    }

    /**
     * Dispatches notifications by characteristic UUID. Each of the three known characteristics
     * ends in one emitResult call under UNKNOWN, whether it produced a reading or an error; any
     * other UUID is only logged.
     */
    override fun onCharacteristicChanged(gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        val TAG = device.tag

        when (characteristic.uuid) {
            device.UUID_BATTERY_LEVEL_CHAR -> {
                // Battery notifications use the same parser as reads, but the result is emitted
                // directly rather than resolved like the read reply.
                val result = device.parseCharacteristicValue(characteristic, value)
                device.emitResult(HrDevice.BleOperation.UNKNOWN, result)
            }
            device.UUID_HEARTRATE_MEASUREMENT_CHAR -> {
                // Bit 0 of the flags byte selects a 16-bit heart rate, which needs the flags plus
                // two bytes (3); otherwise the flags plus one byte (2) are needed. An empty array
                // keeps the 2-byte minimum and so fails the size check below.
                val minHrSize = if (value.isNotEmpty() && (value[0].toInt() and 0x01) != 0) 3 else 2
                val result = if (value.size < minHrSize) {
                    Log.w(TAG, "Heart rate data too short: ${value.size} bytes, expected at least $minHrSize")
                    HrDevice.OpResult.Error("Heart rate data too short")
                } else if (device.UUID_HEARTRATE_MEASUREMENT_CHAR == characteristic.uuid) {
                    var rrIntervals: ShortArray? = null
                    // Heart Rate Measurement flags are the first byte of the value
                    val flag = value[0].toInt()
                    // Bytes are little-endian. Example 16-bit: [0x01, 0x2C, 0x01] gives 0x2C or
                    // (0x01 shl 8) = 300. Example 8-bit: [0x00, 0x48] gives 72, and the 0x00FF
                    // mask keeps bytes above 0x7F positive instead of sign-extended.
                    val heartRate = if (flag and 0x01 != 0) {
                        // Heart rate is UINT16
                        Log.w(TAG, "Heart rate format UINT16.")
                        (value[1].toInt() and 0x00FF) or (value[2].toInt() shl 8)
                    } else {
                        value[1].toInt() and 0x00FF
                    }

                    Log.v(TAG, String.format("Received heart rate: %d", heartRate))
                    // A rate below 1 is not dropped. It is emitted as a point with hr 0 and no RR
                    // intervals, and any RR bytes in the packet are ignored.
                    if (heartRate < 1) {
                        Log.w(TAG, "Invalid Heart Rate: hr = $heartRate")
                        HrDevice.OpResult.HeartRateChange(HeartRatePoint(date = Date(), hr = 0, rrInts = null))
                    } else {
                        // Parse the RR-Intervals if present
                        if (flag and 0x10 != 0) {
                            // Bit 4 of the flags marks RR intervals, which start right after the
                            // heart rate field: at offset 3 for a 16-bit rate and at offset 2 for
                            // an 8-bit one.
                            val offset = if (flag and 0x01 != 0) 3 else 2
                            // Each RR interval takes two bytes, so the count is the remaining
                            // length halved and rounded down. Example: 7 bytes at offset 2 give (7
                            // - 2) shr 1 = 2 intervals plus one stray byte.
                            val rrSize = (value.size - offset) shr 1
                            rrIntervals = ShortArray(rrSize)

                            var i = offset
                            var index = 0
                            // The loop stops once fewer than two bytes are left, so an odd
                            // trailing byte is skipped and index never reaches rrSize. Example:
                            // [0x10, 0x48, 0x00, 0x04] yields the single interval 0x00 or (0x04
                            // shl 8) = 1024.
                            while (i + 1 < value.size) {
                                // Infix calls group left to right, so the final and 0xFFFF applies
                                // to the combined value; toShort then keeps its low 16 bits.
                                val rrInterval = (value[i].toInt() and 0x00FF) or
                                        (value[i + 1].toInt() shl 8) and 0xFFFF
                                rrIntervals[index] = rrInterval.toShort()
                                index++
                                i += 2
                            }

                            // When the flag is set but no bytes follow the heart rate, rrIntervals
                            // is an empty array rather than null; only the log line is skipped.
                            if (rrSize != 0) {
                                Log.v(TAG, String.format("Received RR_Intervals: %s", rrIntervals.contentToString()))
                            }
                        }
                        // rrInts stays null when bit 4 is clear.
                        HrDevice.OpResult.HeartRateChange(HeartRatePoint(date = Date(), hr = heartRate.toShort(), rrInts = rrIntervals))
                    }
                } else {
                    if (value.isNotEmpty()) {
                        val stringBuilder = StringBuilder(value.size)
                        for (byteChar in value)
                            stringBuilder.append(String.format("%02X ", byteChar))
                    }
                    HrDevice.OpResult.Error("Heart Rate characteristic UUID mismatch: ${characteristic.uuid}")
                }
                // Readings and errors go out through this same call.
                device.emitResult(HrDevice.BleOperation.UNKNOWN, result)
            }
            // Acceleration packets are checked in order: empty, shorter than 17 bytes, wrong first
            // byte. Only a packet that passes all three reaches parsePair, and any exception
            // thrown there becomes ParseResult.Error.
            device.UUID_ACCELERATION_DATA_CHAR -> {
                val TAG = "AccelerationDataParser"
                val accelerationDataParser = device.accelerationDataParser
                val descriptors = characteristic.descriptors
                // Only logs whether the characteristic has any descriptors; the result does not
                // depend on this.
                Log.d(TAG, "Acceleration Data notifies: ${descriptors.isNotEmpty()}")
                val result = when {
                    // An empty packet is not treated as an error. It yields AccelerationData with
                    // null data, which is emitted below as OpResult.AccelerationData(null).
                    value.isEmpty() -> {
                        Log.w(TAG, "Received empty acceleration data")
                        ParseResult.AccelerationData(null)
                    }

                    value.size < 17 -> {
                        Log.w(TAG, "Acceleration data too short: ${value.size} bytes, expected at least 17")
                        ParseResult.Error("Data too short")
                    }

                    // The Int literal is converted to Byte so that both sides of the comparison
                    // have the same type as the signed first byte.
                    value[0] != 0xA1.toByte() -> {
                        Log.w(TAG, "Acceleration Data WRONG HEADER (not 0xA1): 0x${String.format("%02X", value[0])}")
                        ParseResult.Error("Wrong header")
                    }

                    else -> {
                        try {
                            // The result carries two readings and a time delta, which the log
                            // lines below read as reading1, reading2 and timeDelta.
                            val accelerationData = AccelerationDataParser.parsePair(value)
                            ParseResult.AccelerationData(accelerationData)
                        } catch (e: Exception) {
                            Log.e(TAG, "Error parsing acceleration data", e)
                            ParseResult.Error("Parse error: ${e.message}")
                        }
                    }
                }
                val tag = device.tag
                // Maps the parser's result type onto HrDevice.OpResult. Data, null included,
                // passes through as AccelerationData, and a parse error becomes OpResult.Error
                // with its message prefixed.
                val operationResult = when (val res = result) {
                    is ParseResult.AccelerationData -> {
                        val TAG = "AccelerationHandler"
                        if (res.data != null) {
                            val data = res.data
                            Log.i(TAG, "Received acceleration readings:")
                            // date.time is in milliseconds, so the timestamps are logged in whole
                            // seconds; for example, 12345 ms prints as 12.
                            Log.i(TAG, "Reading 1: ${data.reading1.date.time / 1000}: ${data.reading1.acceleration}g")
                            Log.i(TAG, "Reading 2: ${data.reading2.date.time / 1000}: ${data.reading2.acceleration}g")
                            Log.i(TAG, "Time delta: ${data.timeDelta}s")
                        } else {
                            // No data received
                            Log.w(TAG, "No valid acceleration data received")
                        }
                        HrDevice.OpResult.AccelerationData(res.data)
                    }

                    is ParseResult.Error -> {
                        val message = res.message
                        Log.e(tag, "Error decoding acceleration data: $message")
                        HrDevice.OpResult.Error("Acceleration data parse error: $message")
                    }
                }

                device.emitResult(HrDevice.BleOperation.UNKNOWN, operationResult)
            }

            else -> Log.w( TAG, "${gatt.device.name}: onCharacteristicChanged: unexpected characteristic UUID: ${characteristic.uuid}")
        }
    }

    /**
     * Only CONNECTED and DISCONNECTED have branches; any other newState changes nothing here.
     */
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        when (newState) {
            BluetoothProfile.STATE_CONNECTED -> {
                Log.d(device.tag, "${gatt.device.name}: connected")
                // connectionState is the same state that connectRoutine and disconnectRoutine
                // check under the mutex; it is set here without taking that mutex.
                device.connectionState.set(AnyDevice.ConnectionState.CONNECTED)
                // wasConnected is read on a later disconnect with an error status to decide
                // whether the listener is told about the drop.
                device.wasConnected = true
                listener.onConnectionState(true)
                // The setup runs in a coroutine so this callback returns at once. The steps run
                // strictly in order because getService below finds the battery service only after
                // discovery has finished.
                device.scope.launch {
                    val serviceDiscoveryResult = device.doBleSyncOperation(HrDevice.BleOperation.SERVICE_DISCOVERY) {
                        Log.d(device.tag, "${gatt.device.name}: Initiating service discovery.")
                        // A false return means the discovery request was not started, so the error
                        // is reported here instead of from onServicesDiscovered.
                        if (!gatt.discoverServices()) {
                            device.reportError(HrDevice.BleOperation.SERVICE_DISCOVERY, "Failed to initiate service discovery", gatt)
                        }
                    }
                    // The setup does not stop on an error: each result is emitted and the next
                    // step still runs.
                    device.emitResult(HrDevice.BleOperation.SERVICE_DISCOVERY, serviceDiscoveryResult)

                    val batteryReadResult = device.doBleSyncOperation(HrDevice.BleOperation.READ_BATTERY_LEVEL) {
                        Log.d(device.tag, "Initiating read for Battery Level.")
                        val batteryService = gatt.getService(device.UUID_BATTERY_SERVICE)
                        val batteryLevelCharacteristic = batteryService?.getCharacteristic(device.UUID_BATTERY_LEVEL_CHAR)
                        // The read is attempted only if the service and the characteristic both
                        // exist and the characteristic has the read property; otherwise the step
                        // is reported as failed. A started read is answered in
                        // onCharacteristicRead.
                        if (batteryLevelCharacteristic != null && (batteryLevelCharacteristic.properties and BluetoothGattCharacteristic.PROPERTY_READ > 0)) {
                            if (!gatt.readCharacteristic(batteryLevelCharacteristic)) {
                                device.reportError(HrDevice.BleOperation.READ_BATTERY_LEVEL, "Failed to initiate battery level read", null)
                            }
                        } else {
                            device.reportError(HrDevice.BleOperation.READ_BATTERY_LEVEL, "Battery Level characteristic not found or not readable", null)
                        }
                    }
                    device.emitResult(HrDevice.BleOperation.READ_BATTERY_LEVEL, batteryReadResult)

                    // Enable Battery Level notifications
                    val enableBatteryLevelNotifyResult = device.doBleSyncOperation(HrDevice.BleOperation.ENABLE_BATTERY_LEVEL_NOTIFICATIONS) {
                        // onDescriptorWrite completes this step when the write to the battery
                        // level descriptor named by cccdUuid comes back.
                        device.setCharacteristicNotifications(gatt, device.UUID_BATTERY_LEVEL_CHAR, device.UUID_BATTERY_SERVICE, true)
                    }
                    device.emitResult(HrDevice.BleOperation.ENABLE_BATTERY_LEVEL_NOTIFICATIONS, enableBatteryLevelNotifyResult)
                }
            }
            BluetoothProfile.STATE_DISCONNECTED -> {
                when {
                    // CASE 1: Intentional disconnect
                    status == BluetoothGatt.GATT_SUCCESS -> {
                        // A GATT_SUCCESS status is taken to mean a local disconnect() call, so the
                        // listener is told and the GATT is cleaned up, and no reconnect is
                        // scheduled.
                        Log.d(device.tag, "${gatt.device.name}, status = $status: Disconnected by local request (disconnect() call)")

                        listener.onConnectionState(false)

                        device.cleanupGatt(gatt)
                    }

                    // CASE 2: Unexpected disconnect (error or device-initiated)
                    else -> {
                        Log.d(device.tag, "${gatt.device.name}, status = $status: Disconnected due to error or remote disconnect (e.g., device powered off)")

                        // The listener is told only when wasConnected is set.
                        if (device.wasConnected) {
                            listener.onConnectionState(false)
                        }

                        device.cleanupGatt(gatt)

                        // The reconnect coroutine is kept in reconnectJob. It waits
                        // reconnectDelayMs and then calls connect with the same BluetoothDevice,
                        // so each disconnect with an error status schedules one new attempt.
                        device.reconnectJob = device.scope.launch {
                            val bluetoothDevice = gatt.device
                            Log.d(device.tag, "${bluetoothDevice.name}: delay ${device.reconnectDelayMs} before reconnect...")
                            delay(device.reconnectDelayMs)
                            device.connect(bluetoothDevice)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only logs the negotiated MTU or the failure status; no device state is changed here.
     */
    @SuppressLint("MissingPermission")
    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        val TAG = gatt.device.name
        Log.i(device.tag, "${TAG}: onMtuChanged - MTU: $mtu, Status: $status.")
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i(device.tag, "${TAG}: MTU changed successfully to $mtu bytes.")
        } else {
            Log.w(device.tag, "${TAG}: MTU change failed, status: $status. Using default MTU.")
        }
    }

    /**
     * Confirms writes to the descriptor named by cccdUuid for the heart rate, battery and
     * acceleration characteristics. On success the stored value is matched against the standard
     * enable and disable values to report on or off. A failed write reports an error and also
     * turns off local notification delivery for that characteristic.
     */
    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        super.onDescriptorWrite(gatt, descriptor, status)
        Log.d(device.tag, "${gatt.device.name}: onDescriptorWrite for characteristic ${descriptor.characteristic.uuid}, descriptor ${descriptor.uuid}, status: $status")

        when {
            descriptor.characteristic.uuid == device.UUID_HEARTRATE_MEASUREMENT_CHAR && descriptor.uuid == device.cccdUuid -> {
                val operation = HrDevice.BleOperation.ENABLE_HEART_RATE_NOTIFICATIONS
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    when {
                        // contentEquals compares the bytes, where == on arrays would compare
                        // references. Any other stored value, such as the indication value, falls
                        // to the error branch.
                        descriptor.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) ->
                            device.completeOperation(operation, HrDevice.OpResult.HRNotificationsChanged(true), "Heart Rate notifications enabled", gatt)
                        descriptor.value.contentEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) ->
                            device.completeOperation(operation, HrDevice.OpResult.HRNotificationsChanged(false), "Heart Rate notifications disabled", gatt)
                        else -> device.reportError(operation, "Unexpected value written to Heart Rate Descriptor", gatt)
                    }
                } else {
                    device.reportError(operation, "Heart Rate Descriptor write failed with status: $status", gatt)
                    gatt.setCharacteristicNotification(descriptor.characteristic, false)
                }
            }

            descriptor.characteristic.uuid == device.UUID_BATTERY_LEVEL_CHAR && descriptor.uuid == device.cccdUuid -> {
                val operation = HrDevice.BleOperation.ENABLE_BATTERY_LEVEL_NOTIFICATIONS
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    when {
                        descriptor.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) ->
                            device.completeOperation(operation, HrDevice.OpResult.BLNotificationsChanged(true), "Battery Level notifications enabled", gatt)
                        descriptor.value.contentEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) ->
                            device.completeOperation(operation, HrDevice.OpResult.BLNotificationsChanged(false), "Battery Level notifications disabled", gatt)
                        else -> device.reportError(operation, "Unexpected value written to Battery Level Descriptor", gatt)
                    }
                } else {
                    device.reportError(operation, "Battery Level Descriptor write failed with status: $status", gatt)
                    gatt.setCharacteristicNotification(descriptor.characteristic, false)
                }
            }

            descriptor.characteristic.uuid == device.UUID_ACCELERATION_DATA_CHAR && descriptor.uuid == device.cccdUuid -> {
                val operation = HrDevice.BleOperation.ENABLE_ACCELERATION_NOTIFICATIONS
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    when {
                        descriptor.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) ->
                            device.completeOperation(operation, HrDevice.OpResult.HRNotificationsChanged(true), "Acceleration notifications enabled", gatt)
                        descriptor.value.contentEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) ->
                            device.completeOperation(operation, HrDevice.OpResult.HRNotificationsChanged(false), "Acceleration notifications disabled", gatt)
                        else -> device.reportError(operation, "Unexpected value written to Acceleration Descriptor", gatt)
                    }
                } else {
                    device.reportError(operation, "Acceleration Descriptor write failed with status: $status", gatt)
                    gatt.setCharacteristicNotification(descriptor.characteristic, false)
                }
            }

            else -> {
                // Writes to any other descriptor are only logged, and no operation is completed
                // for them.
                val errorMsg = "${gatt.device.name}: onDescriptorWrite: unexpected descriptor UUID: ${descriptor.uuid}"
                Log.w(device.tag, errorMsg)
            }
        }
    }
}
