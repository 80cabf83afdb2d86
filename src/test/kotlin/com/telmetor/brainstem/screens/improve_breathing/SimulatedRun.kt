package com.telmetor.brainstem.screens.improve_breathing

import android.bluetooth.BluetoothDevice
import android.os.Looper
import com.telmetor.brainstem.ble.AnyDevice
import com.telmetor.brainstem.common.model.HeartRatePoint
import com.telmetor.brainstem.runLooper
import com.telmetor.brainstem.screens.share.launchApp
import com.telmetor.brainstem.screens.share.open
import com.telmetor.brainstem.screens.common.devicefragment.DeviceFragment
import com.telmetor.brainstem.screens.common.devicefragment.DeviceServiceSubscriber
import com.telmetor.brainstem.screens.main.MainActivity
import com.telmetor.brainstem.services.DeviceService
import com.telmetor.brainstem.services.DeviceServiceLocalListener
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import java.util.Date
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

/** Opens the app on the screen [destId] from the menu, as the user does. */
fun openScreen(destId: Int): MainActivity = launchApp().also { it.open(destId) }

/**
 * A connected chest strap: DeviceService holds a connected sensor and its points reach the app
 * through DeviceService's own sensor listener. HR swings by +-amp bpm around 60 at the paced rate.
 */
class SimulatedSensor(private val activity: MainActivity) {
    private val listener = DeviceService::class.java.getDeclaredField("localListener")
        .apply { isAccessible = true }.get(DeviceService) as DeviceServiceLocalListener
    private val startMs = System.currentTimeMillis()
    private var second = 0
    private var beatEnd = 0.0
    private var phase = 0.0

    init {
        DeviceService.currentDevice = object : AnyDevice(listener) {
            override fun getAddress() = "00:22:D0:00:00:01"
            override fun connect(device: BluetoothDevice) {}
            override fun disconnect(force: Boolean) {}
            override fun release() {}
            override fun setStreaming(on: Boolean) = true.also { streaming = on }
        }.apply { connectionState.set(AnyDevice.ConnectionState.CONNECTED) }
        DeviceService.listener = DeviceServiceSubscriber(activity.deviceFragment, null)
        activity.deviceFragment.setSensorState(DeviceFragment.SensorState.READY)
    }

    /** Taps the device strip's record button (Record / Stop). */
    fun tapRecord() {
        activity.deviceFragment.btnRecord.performClick()
        runLooper(200)
    }

    /** Streams [seconds] one-second points while the (fake) clock runs on. */
    fun stream(seconds: Int, rateCpm: (Int) -> Double, amp: (Int) -> Double) = repeat(seconds) {
        // One frame a second while streaming keeps runs of many minutes fast (runLooper sets 16 ms again)
        ShadowChoreographer.setFrameDelay(Duration.ofSeconds(1))
        val rate = rateCpm(second)
        fun hr(t: Double) = 60 + amp(second) * sin(phase + 2 * PI * rate / 60 * (t / 1000 - second))
        val rrs = ArrayList<Int>()
        while (beatEnd + 60000 / hr(beatEnd) <= (second + 1) * 1000.0) {
            val rr = 60000 / hr(beatEnd)
            beatEnd += rr
            rrs += rr.roundToInt()
        }
        listener.onHeartRateData(HeartRatePoint(Date(startMs + second * 1000L), hr(second * 1000.0).roundToInt().toShort(), rrs))
        phase += 2 * PI * rate / 60
        second++
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Thread.sleep(3)
    }
}
