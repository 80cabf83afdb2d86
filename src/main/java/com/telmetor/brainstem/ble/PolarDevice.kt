/*
 * Connects one chest-strap sensor through the SDK's BDBleApiImpl and streams its heart-rate and
 * ECG data to the listener. connect and disconnect queue their work on scope and run it under
 * mutex; the companion's startConnect and finishDisconnect then move connectionState with
 * compare-and-set, so a request made in the wrong state does nothing. The SDK instance is built on
 * first read of api and kept in BDBleApiImpl.k for reuse. setStreaming opens or closes both
 * subscriptions, and release disconnects, disposes everything held on that instance and clears it.
 */
package com.telmetor.brainstem.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.util.Log
import com.telmetor.brainstem.app.BrainstemApplication
import com.telmetor.brainstem.common.model.Device
import com.telmetor.brainstem.common.model.HeartRatePoint
import com.telmetor.brainstem.services.DeviceServiceLocalListener
import com.velvotro.androidcommunications.api.ble.BleLogger
import com.velvotro.androidcommunications.api.ble.model.BleDeviceSession
import com.velvotro.androidcommunications.api.ble.model.gatt.client.pmd.PmdMeasurementType
import com.velvotro.androidcommunications.enpoints.ble.brimevia.host.BDDeviceSessionImpl
import com.velvotro.sdk.api.PolarBleApi
import com.velvotro.sdk.api.errors.PolarBleSdkInstanceException
import com.velvotro.sdk.api.model.PolarSensorSetting
import com.velvotro.sdk.impl.BDBleApiImpl
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import java.util.Date
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

@SuppressLint("MissingPermission")
class PolarDevice(listener: DeviceServiceLocalListener, val device: Device) : AnyDevice(listener) {
    val tag = "PolarDevice"
    /**
     * Set to true by finishDisconnect on every disconnect that gets past its state checks.
     */
    var intentionalDisconnect = false
    var lastReportedDisconnectionTime = 0L
    /**
     * Replaced each time updateStreams starts heart rate; disposed by updateStreams and release.
     */
    private var hrSubscription : Disposable? = null
    private var ecgSubscription: Disposable? = null
    /**
     * The first read runs createAPI; if that throws, lazy stays uninitialized and the next read
     * tries again.
     */
    private val api: PolarBleApi? by lazy { createAPI() }

    // The identifier is the part of the device name after the model prefix
    val deviceIdentifier: String = device.name.substringAfter("Polar H10 ", device.name)

    /**
     * The BluetoothDevice argument is not used; the SDK is addressed by deviceIdentifier alone.
     */
    override fun connect(device: BluetoothDevice) {
        scope.launch {
            mutex.withLock {
                when (connectionState.get()) {
                    ConnectionState.DISCONNECTED -> {
                        val timeSinceLastDisconnect = System.currentTimeMillis() - lastDisconnectedAt
                        // With a reconnectDelay of 2000 ms and a disconnect 500 ms ago, this waits
                        // 1500 ms. The mutex stays held during the wait, so a disconnect request
                        // queues behind it.
                        if (timeSinceLastDisconnect < reconnectDelay) {
                            val delayNeeded = reconnectDelay - timeSinceLastDisconnect
                            Log.d(tag, "Waiting $delayNeeded ms before connecting")
                            delay(delayNeeded) // Suspend until the delay is over
                        }
                        startConnect(this@PolarDevice)
                    }
                    ConnectionState.CONNECTING -> Log.w(tag, "Already connecting, ignoring connect request")
                    ConnectionState.CONNECTED -> Log.w(tag, "Already connected, ignoring connect request")
                    ConnectionState.DISCONNECTING -> Log.w(tag, "Currently disconnecting, ignoring connect request")
                }
            }
        }
    }

    override fun disconnect(force: Boolean) {
        scope.launch {
            mutex.withLock {
                when (connectionState.get()) {
                    ConnectionState.CONNECTED, ConnectionState.CONNECTING -> finishDisconnect(this@PolarDevice)
                    ConnectionState.DISCONNECTED -> Log.w(tag, "Already disconnected, ignoring disconnect request")
                    ConnectionState.DISCONNECTING -> Log.w(tag, "Already disconnecting, ignoring disconnect request")
                }
            }
        }
    }

    /**
     * Runs finishDisconnect directly on the caller's thread, not through scope and mutex as
     * disconnect does.
     */
    override fun release() {
        finishDisconnect(this)

        listOf(hrSubscription, ecgSubscription).forEach {
            if (it != null && !it.isDisposed) it.dispose()
        }

        // Tear down the SDK instance: its subscriptions, callback, listener and singleton
        val apiImpl = api as BDBleApiImpl? ?: return

        // Each map on the instance is drained the same way: values not yet disposed are disposed,
        // and the maps themselves are left in place.
        apiImpl.c.values.forEach { disposable ->
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }

        apiImpl.d.values.forEach { disposable ->
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }

        // DisposableHelper.dispose disposes whatever the reference holds and marks it disposed;
        // the field is then dropped.
        apiImpl.h?.let { DisposableHelper.dispose(it) }
        apiImpl.h = null

        apiImpl.b.values.forEach { disposable ->
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }

        apiImpl.e.values.forEach { disposable ->
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }

        // d and c are called on g while it is still referenced; g is nulled only after them.
        apiImpl.g?.d()
        apiImpl.g?.c()

        apiImpl.i = null
        apiImpl.g = null
        // With k cleared, the next createAPI builds a new instance, so a different feature set no
        // longer throws.
        BDBleApiImpl.k = null
    }

    /**
     * updateStreams takes an off flag, so on is passed inverted. The result is always true,
     * whether or not the subscriptions succeed.
     */
    override fun setStreaming(on: Boolean) : Boolean{
        // toggle the opposite
        if (on){
            updateStreams(false)
        }
        if (!on){
            updateStreams(true)
        }
        return true
    }

    /**
     * With off true, both subscriptions are disposed and it returns before ECG restarts. With off
     * false, any live subscription is disposed first and a new one is made, so repeated calls do
     * not stack duplicate streams.
     */
    private fun updateStreams(off : Boolean) {
        // shut off HR
        val isHrDisposed = hrSubscription?.isDisposed ?: true
        // Disposes when stopping, or when a live subscription would otherwise be replaced.
        if (off || !isHrDisposed) {
            hrSubscription?.dispose()
        }

        if (!off) {
            api?.let {
                // Each emission carries a list in a; every entry becomes one HeartRatePoint.
                hrSubscription = (it as BDBleApiImpl).i(deviceIdentifier)
                    .subscribe({
                        it.a.forEach { data ->
                            val hrRC = data.b
                            val hrBPM = data.a
                            // The timestamp is the time of arrival here, not a time sent by the
                            // sensor, and bpm is narrowed to Short.
                            listener.onHeartRateData(
                                HeartRatePoint(Date(), (hrBPM).toShort(), hrRC)
                            )
                            val thread = Thread.currentThread().name
                            Log.d(tag, "Polar HR bpm: ${hrBPM} rrs: ${hrRC} rrAvailable: ${data.c} thread=$thread")
                        }
                    },{
                        Log.e(tag,"Polar HR stream failed. Reason $it")
                    }, {
                        Log.d(tag, "Polar HR stream complete")
                    })
            }
        }

        // shut off ECG
        val isEcgDisposed = ecgSubscription?.isDisposed ?: true
        if (off || !isEcgDisposed) {
            ecgSubscription?.dispose()
            // Stopping ends here; ECG is restarted only when off is false.
            if (off) return
        }

        api?.let {
            val apiImpl = it as BDBleApiImpl
            BleLogger.logDebug("BDBleApiImpl", "Request online stream settings. Feature: ${PolarBleApi.PolarDeviceDataType.ECG} Device: $deviceIdentifier")
            // First fetches the ECG settings. doOnSuccess reports every sample-rate value to the
            // listener, then flatMapPublisher passes the same settings to h to open the sample
            // stream. Errors are only logged.
            ecgSubscription = apiImpl.e(deviceIdentifier, PmdMeasurementType.ECG)
                .doOnSuccess { settings ->
                    Log.d(tag, "ECG related settings: $settings thread=${Thread.currentThread().name}")
                    settings.a[PolarSensorSetting.SettingType.SAMPLE_RATE]?.forEach { sampleRate ->
                        listener.onEcgSampleRate(sampleRate.toInt())
                    }
                }
                .flatMapPublisher { setting ->
                    apiImpl.h(deviceIdentifier, setting)
                }
                .subscribe(
                    { ecgData ->
                        val ecgSamples = ecgData.a
                        Log.d(tag, "ECG batch of samples size = ${ecgSamples.size}")
                        // Each batch goes to the listener whole, as received.
                        listener.onEcgValues(ecgSamples)
                    },
                    { error ->
                        Log.e(tag, "ECG stream failed. Reason $error")
                    },
                    {
                        Log.d(tag, "ECG stream complete")
                    }
                )
        }
    }

    /**
     * Null whenever connected is false, which finishDisconnect sets.
     */
    override fun getAddress(): String? {
        if (connected) {
            return device.address
        }
        return null
    }

    /**
     * Reuses the instance in BDBleApiImpl.k when its feature set a equals this one, and creates
     * and stores a new one otherwise. Either way, i is overwritten with this device's callback.
     */
    private fun createAPI(): PolarBleApi {
        val context = BrainstemApplication.getInstance().applicationContext
            ?: throw IllegalStateException("Can't get application context, thread=${Thread.currentThread().name}")
        val features = setOf(
            PolarBleApi.PolarBleSdkFeature.FEATURE_BATTERY_INFO,
            PolarBleApi.PolarBleSdkFeature.FEATURE_POLAR_ONLINE_STREAMING,
        )
        // The SDK keeps a single instance; a different feature set is an error
        val existing = BDBleApiImpl.k
        val api = if (existing != null) {
            // Set equality, so order does not matter; any extra or missing feature throws.
            if (existing.a != features) {
                throw PolarBleSdkInstanceException(
                    "Attempt to create Polar BLE API with features $features. Instance with features ${BDBleApiImpl.k!!.a} already exists"
                )
            }
            existing
        } else {
            BDBleApiImpl(context, features).also { BDBleApiImpl.k = it }
        }
        api.i = apiCallback
        // When g is present, its a() value is logged through the callback.
        api.g?.let {
            apiCallback.logBlePower(it.a())
        }
        return api
    }

    /**
     * Declared after api, but it is filled in at construction while api stays lazy, so it is set
     * before createAPI reads it.
     */
    private val apiCallback = PolarDeviceApiCallback(this, listener)

    /**
     * A disconnect this app asked for has been reported: the streams ended with it, and with
     * reconnect false the sensor should not stream again.
     */
    fun onIntentionalDisconnect(reconnect: Boolean) {
        Log.d(tag, "${device.name}: intentional disconnect, reconnect=$reconnect")
        streaming = false
        if (!reconnect) shouldStream = false
    }

    companion object {

        /**
         * Retries only while the state is still DISCONNECTED. Any other state returns, leaving
         * another connect or disconnect in charge.
         */
        private fun startConnect(device: PolarDevice) {
            while (!device.connectionState.compareAndSet(ConnectionState.DISCONNECTED, ConnectionState.CONNECTING)) {
                if (device.connectionState.get() != ConnectionState.DISCONNECTED) return
            }

            val api = device.api
            val identifier = device.deviceIdentifier

            // Nothing here sets CONNECTED; the state stays CONNECTING after this call.
            api?.a(identifier)

            Log.d(device.tag, "${device.device.name}: connectToDevice($identifier) is done")
        }

        /**
         * Takes CONNECTED, or failing that CONNECTING, to DISCONNECTING; from any other state it
         * returns without touching anything.
         */
        private fun finishDisconnect(device: PolarDevice) {
            while (!device.connectionState.compareAndSet(ConnectionState.CONNECTED, ConnectionState.DISCONNECTING)) {
                if (device.connectionState.get() != ConnectionState.CONNECTED) {
                    while (!device.connectionState.compareAndSet(ConnectionState.CONNECTING, ConnectionState.DISCONNECTING)) {
                        if (device.connectionState.get() != ConnectionState.CONNECTING) {
                            return
                        }
                    }
                    break
                }
            }

            device.connected = false
            device.intentionalDisconnect = true
            // setStreaming(false) calls updateStreams(true), disposing both subscriptions before
            // the session is handled.
            if (device.streaming) {
                device.setStreaming(false)
                device.streaming = false
            }
            device.api?.also { api ->
                val deviceId = device.deviceIdentifier
                val bdBleApiImpl = api as BDBleApiImpl
                val bleDeviceSession = bdBleApiImpl.b(deviceId)
                if (bleDeviceSession != null) {
                    // h on g's j is called only for sessions whose state is open, opening or
                    // open-park; other states skip it.
                    when (bleDeviceSession.a) {
                        BleDeviceSession.DeviceSessionState.SESSION_OPEN,
                        BleDeviceSession.DeviceSessionState.SESSION_OPENING,
                        BleDeviceSession.DeviceSessionState.SESSION_OPEN_PARK -> {
                            val bleGattSimpleSession = bdBleApiImpl.g
                            bleGattSimpleSession?.let { it.j.h(bleDeviceSession as BDDeviceSessionImpl) }
                        }

                        else -> {}
                    }
                }

                val subscribedDevices = bdBleApiImpl.b
                // The entry for this device is disposed before it is removed, so nothing stays
                // subscribed under its key.
                if (subscribedDevices.containsKey(deviceId)) {
                    val disposable = subscribedDevices[deviceId]
                    disposable?.dispose()
                    subscribedDevices.remove(deviceId)
                }
            }
            Log.d(device.tag, "${device.device.name}: disconnectFromDevice(${device.deviceIdentifier}) is done thread="+Thread.currentThread().name)
            device.connectionState.set(ConnectionState.DISCONNECTED)
            // The timestamp feeds the reconnect wait in connect, which measures from
            // lastDisconnectedAt.
            device.lastDisconnectedAt = System.currentTimeMillis()
        }
    }
}
