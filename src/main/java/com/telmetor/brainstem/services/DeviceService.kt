/*
 * Keeps a single connected sensor for the whole app and routes its readings to storage and the
 * screen. connectDevice decides whether to keep, replace or drop currentDevice and hands every new
 * device the one localListener. Each listener callback launches onto the main dispatcher, stores
 * its data in the HeartDataPoints series from heartDataStorage, and then forwards it to the
 * subscriber's fragment, activity or chart. filesDir has to be set before any callback or caller
 * reads the series.
 */
package com.telmetor.brainstem.services

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.util.Log
import com.telmetor.brainstem.ble.AnyDevice
import com.telmetor.brainstem.ble.HrDevice
import com.telmetor.brainstem.ble.PolarDevice
import com.telmetor.brainstem.ble.helpers.AccelerationDataPair
import com.telmetor.brainstem.common.START_OF_2000_MILLIS
import com.telmetor.brainstem.common.isOnMainThread
import com.telmetor.brainstem.common.model.AccelerationPoint
import com.telmetor.brainstem.common.model.Device
import com.telmetor.brainstem.common.model.EcgPoint
import com.telmetor.brainstem.common.model.HeartDataPoints
import com.telmetor.brainstem.common.model.HeartRatePoint
import com.telmetor.brainstem.common.storage.HeartDataStorage
import com.telmetor.brainstem.screens.common.MessageDispatcher
import com.telmetor.brainstem.screens.common.devicefragment.DeviceFragment
import com.telmetor.brainstem.screens.common.devicefragment.DeviceServiceSubscriber
import com.velvotro.sdk.api.model.PolarEcgData
import java.io.File
import java.util.Date
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@SuppressLint("MissingPermission")
object DeviceService {
    /**
     * Launches on the main dispatcher, so the require(isOnMainThread()) checks inside the launched
     * callback bodies hold whatever thread the device calls back on.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    var currentDevice: AnyDevice? = null

    private var subscriber: DeviceServiceSubscriber? = null

    /** Other names of currentDevice, subscriber and batteryLevel. */
    var device: AnyDevice? by ::currentDevice
    var listener: DeviceServiceSubscriber? by ::subscriber
    var connectionState: Int by ::batteryLevel

    internal lateinit var filesDir: File

    fun getFilesDir(): File = filesDir

    /**
     * Built on first use from filesDir, so filesDir must be assigned before anything reads
     * getHeartDataPoints(); otherwise the lateinit access throws.
     */
    val heartDataStorage by lazy {
        HeartDataStorage(filesDir)
    }

    /**
     * Looks up the series for the storage's current clientId. If none exists, it builds one with
     * createPoints(clientId, false), logs a warning and returns that series, so callers always get
     * a non-null value.
     */
    fun getHeartDataPoints(): HeartDataPoints {
        val storage = heartDataStorage
        var points = storage.pointsByClient[storage.clientId]
        if (points == null) {
            points = storage.createPoints(storage.clientId, false)
            Log.w("HeartDataStorage", "Can't find current heartRate series for client with name = '${storage.clientId}'")
        }
        return points
    }

    /**
     * Starts at -100 and goes back to -100 whenever connectDevice drops the current device;
     * onBatteryLevel replaces it with the reported level.
     */
    private var batteryLevel = -100

    /**
     * True while the current device is connected and recording; see AnyDevice.isConnected.
     */
    fun isDeviceConnected(): Boolean {
        return currentDevice?.isConnected ?: false
    }

    /**
     * True while the current device records, so leaving a chart screen keeps it connected.
     */
    fun isActive(): Boolean = currentDevice?.recording ?: false

    /**
     * This one instance is passed to every HrDevice or PolarDevice that connectDevice creates, so
     * all device events of the app pass through these overrides.
     */
    private val localListener = object : DeviceServiceLocalListener {
        override fun onConnectionState(connected: Boolean) {
            scope.launch {
                subscriber?.onConnectionState(connected)
            }
        }

        override fun onServicesDiscovered(discovered: Boolean) {
            scope.launch {
                subscriber?.onServicesDiscovered(discovered)
            }
        }

        // Only readings with hr > 0 are stored, added to the in-memory list and the data file
        // under heartRateLock. For example, hr = 0 is not stored, and the subscriber's fragment
        // runs noHeartRateAction instead.
        override fun onHeartRateData(point: HeartRatePoint) {
            scope.launch {
                if (point.hr > 0) {
                    val heartDataPoints = getHeartDataPoints()
                    heartDataPoints.heartRateLock.withLock {
                        heartDataPoints.heartRatePoints.add(point)
                        heartDataPoints.heartDataFile.appendPoint(point)
                    }
                }

                // Copied into a local val because Kotlin cannot smart-cast the mutable property
                // subscriber after the null check.
                val subscriber = subscriber
                if (subscriber != null) {
                    require(isOnMainThread())
                    val fragment = subscriber.fragment
                    if (point.hr > 0) {
                        val listener = fragment.listener
                        if (listener != null) {
                            check(isOnMainThread())
                            val activity = listener.activity
                            if (!activity.isPaused) {
                                val hr = point.hr
                                val tag = activity.logTag
                                if (hr < 1) {
                                    Log.w(tag, "Invalid Heart Rate: hr = ${point.hr}")
                                } else if (activity.deviceFragment.sensorState == DeviceFragment.SensorState.RECORDING) {
                                    activity.chartFragment?.appendChartPoint(point)
                                    Log.v(tag, "hr = ${point.hr}, RRs: ${point.rrInts.contentToString()}")
                                } else {
                                    val state = activity.deviceFragment.sensorState
                                    Log.w(tag, "sensor in $state BUT got hr = ${point.hr}, RRs: ${point.rrInts.contentToString()}")
                                }
                            }
                        }
                    } else {
                        // Runs for hr <= 0 even when the fragment has no listener or the activity
                        // is paused.
                        fragment.noHeartRateAction.invoke()
                    }
                }
            }
        }

        // Each sample's b value becomes one EcgPoint, added to ecgPoints and appended to the ECG
        // file under ecgLock. An empty list skips storage but is still passed on to the chart.
        override fun onEcgValues(values: ArrayList<PolarEcgData.PolarEcgDataSample>) {
            scope.launch {
                // persist ECG points
                val heartDataPoints = getHeartDataPoints()
                if (!values.isEmpty()) heartDataPoints.ecgLock.withLock {
                    val points = heartDataPoints.ecgPoints
                    if (points.isEmpty()) {
                        val pStart = values.first().a
                        val epochDate = Date(START_OF_2000_MILLIS + pStart / 1000000)
                    }
                    val pStart = values.last().a
                    val epochDate = Date(START_OF_2000_MILLIS + pStart / 1000000)
                    for (it in values) {
                        val point = EcgPoint(it.b)
                        points.add(point)
                        heartDataPoints.ecgDataFile.appendPoint(point)
                    }
                }

                // immediately feedback new points to listener
                val subscriber = subscriber
                if (subscriber != null) {
                    require(isOnMainThread())
                    val listener = subscriber.fragment.listener
                    if (listener != null) {
                        check(isOnMainThread())
                        val activity = listener.activity
                        if (!activity.isPaused) {
                            // Forwards the raw sample list, not the stored EcgPoints, and does not
                            // check the sensor state, unlike the heart-rate and acceleration
                            // paths.
                            activity.chartFragment?.onEcgSamples(values)
                        }
                    }
                }
            }
        }

        // ecgRate is written on the calling thread before the launch; only the listener
        // notification waits for the main dispatcher.
        override fun onEcgSampleRate(sampleRate: Int) {
            getHeartDataPoints().ecgRate = sampleRate
            scope.launch {
                val subscriber = subscriber
                if (subscriber != null) {
                    require(isOnMainThread())
                    val listener = subscriber.fragment.listener
                    if (listener != null) {
                        listener.onEcgSampleRate(sampleRate)
                    }
                }
            }
        }

        // Each pair gives two AccelerationPoints, reading1 then reading2, with acceleration
        // narrowed to Float. A failure while building or storing them is logged and caught, so the
        // UI forwarding below still runs.
        override fun onAccelerationData(data: AccelerationDataPair) {
            scope.launch {
                try {
                    val data1 = data.reading1
                    val data2 = data.reading2

                    val point1 = AccelerationPoint(data1.date, data1.x, data1.y, data1.z, data1.acceleration.toFloat())
                    val point2 = AccelerationPoint(data2.date, data2.x, data2.y, data2.z, data2.acceleration.toFloat())
                    val heartDataPoints = getHeartDataPoints()
                    HeartDataPoints.addAccelerationPoint(heartDataPoints, point1)
                    HeartDataPoints.addAccelerationPoint(heartDataPoints, point2)
                } catch (e: Exception) {
                    Log.e("DeviceService", "Error persisting acceleration data: ${e.message}")
                }

                // immediately feedback new points to listener
                val subscriber = subscriber
                if (subscriber != null) {
                    require(isOnMainThread())
                    val listener = subscriber.fragment.listener
                    if (listener != null) {
                        val activity = listener.activity
                        if (!activity.isPaused) {
                            if (activity.deviceFragment.sensorState == DeviceFragment.SensorState.RECORDING) {
                                activity.chartFragment?.onAcceleration(data)
                            } else {
                                Log.w(activity.logTag, "sensor in ${activity.deviceFragment.sensorState} BUT got acceleration data: $data")
                            }
                        }
                    }
                }
            }
        }

        // The level is kept in batteryLevel even when nothing is subscribed; it is shown only when
        // a subscriber exists.
        override fun onBatteryLevel(level: Int) {
            scope.launch {
                batteryLevel = level

                val subscriber = subscriber
                if (subscriber != null) {
                    require(isOnMainThread())
                    val fragment = subscriber.fragment
                    fragment.showBatteryLevel(level)
                    Log.d(fragment.logTag, "onBatteryLevel: $level%")
                }
            }
        }

        // The message is dispatched under the "ERROR" key only while the subscriber's fragment has
        // a listener; otherwise it is discarded.
        override fun onError(message: String) {
            scope.launch {
                val subscriber = subscriber
                if (subscriber != null) {
                    require(isOnMainThread())
                    if (subscriber.fragment.listener != null) {
                        MessageDispatcher.dispatch("ERROR", message)
                    }
                }
            }
        }
    }

    /**
     * A null device drops the subscriber, disconnects and resets batteryLevel, and keeps the old
     * object in currentDevice. A different address does the same and then builds and connects a
     * new device. The same address keeps the connection and only replays its state to the
     * subscriber. With no current device, currentAddress is null, so any address takes the
     * new-device path.
     */
    fun connectDevice(device: Device?, subscriber: DeviceServiceSubscriber?) {
        if (device == null) {
            Log.d("DeviceService", "connectDevice: empty or null device address: disconnect only")
            DeviceService.subscriber = null

            val currentDevice = currentDevice
            currentDevice?.disconnect(true)
            batteryLevel = -100
            return
        }

        val currentAddress = currentDevice?.getAddress()
        val isSameAddress = (currentAddress == device.address)
        if (!isSameAddress) {
            Log.d("DeviceService", "connectDevice: new address: ${device.address} was: $currentAddress - disconnect and connect")
            DeviceService.subscriber = null

            val currentDevice = currentDevice
            currentDevice?.disconnect(true)
            batteryLevel = -100
        }
        else
            Log.d("DeviceService", "connectDevice: the same address: ${device.address} don't disconnect/connect")

        // Runs on every path that reaches here, so after a disconnect above the new subscriber is
        // set again before the new connection starts.
        if (DeviceService.subscriber != subscriber) {
            DeviceService.subscriber = subscriber
        }

        if (!isSameAddress) {
            // A SecurityException from the adapter is treated like a missing adapter. In both
            // cases the method returns with the old device already disconnected and the new
            // subscriber already set.
            val bleDevice: BluetoothDevice? = try {
                MonitorService.bluetoothAdapter?.getRemoteDevice(device.address)
            } catch (e: SecurityException) {
                null
            }
            if (bleDevice == null) {
                Log.e("DeviceService", "Can't get Bluetooth device wrapper")
                return
            }

            // The previous device is released only here, when a replacement is about to be built.
            currentDevice?.release()

            // Only names starting with this exact prefix, trailing space included, get
            // PolarDevice, which also receives the Device model; every other name gets the generic
            // HrDevice.
            val isPolarDevice = device.name.startsWith("Polar H10 ")
            currentDevice =
                if (!isPolarDevice) HrDevice(localListener)
                else PolarDevice(localListener, device)

            // currentDevice was assigned just above, so it is non-null at this point.
            currentDevice!!.connect(bleDevice)
        }
        else {
            // No new connection events arrive for a kept device, so its current connecting and
            // connected states are sent to the subscriber here.
            scope.launch {
                subscriber?.onConnectionState(currentDevice?.isConnecting ?: false)
                subscriber?.onServicesDiscovered(isDeviceConnected())
            }
        }
    }
}
