package com.telmetor.brainstem.screens

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.norvotor.chartfragment.ChartFragment
import com.telmetor.brainstem.alerts
import com.telmetor.brainstem.common.model.Device
import com.telmetor.brainstem.common.model.HeartRatePoint
import com.telmetor.brainstem.runLooper
import com.telmetor.brainstem.screenTexts
import com.telmetor.brainstem.screens.common.devicefragment.DeviceFragment
import com.telmetor.brainstem.screens.main.MainActivity
import com.telmetor.brainstem.screens.share.open
import com.telmetor.brainstem.services.DeviceService
import com.telmetor.brainstem.services.ReflexService
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration
import java.util.Date
import kotlin.math.PI
import kotlin.math.sin

/**
 * A user's steps on a measurement screen: open it from the menu, pick the simulated SDK sensor,
 * record, let time pass. Services the app starts are run as Android would run them.
 */
class HealthScreen(destination: Int) {
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private var service: ServiceController<ReflexService>? = null
    val df: DeviceFragment get() = activity.deviceFragment

    init {
        open(destination)
    }

    /** Opens a screen from the menu, as its menu entry does. */
    fun open(destination: Int) = activity.open(destination)

    fun connect() {
        val d = Device("Polar H10 1A2B3C4D", "AA:BB:CC:DD:EE:FF", available = true, selected = true)
        df.devices.add(d)
        df.selectedDevice = d
        df.onSelectedDeviceChanged(d)
        waitFor("sensor ready") { df.sensorState == DeviceFragment.SensorState.READY }
    }

    /** Taps the record button (start or stop). */
    fun record() {
        df.btnRecord.performClick()
        runLooper(300)
        startServices()
    }

    /** Starts a recording and stops the live stream, so that only [feed] points come in. */
    fun recordFed() {
        df.btnRecord.performClick()
        DeviceService.currentDevice!!.setStreaming(false) // before its first point, a second after the start
        runLooper(300)
        startServices()
    }

    fun startServices() {
        val app = shadowOf(activity.application)
        while (true) {
            val intent = app.nextStartedService ?: break
            if (intent.component?.className != ReflexService::class.java.name) continue
            val s = service ?: Robolectric.buildService(ReflexService::class.java, intent).create().also { service = it }
            s.withIntent(intent).startCommand(0, 1)
        }
    }

    /** Moves the clock the code times itself with, then lets the loops notice. */
    fun pass(seconds: Long) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds))
        runLooper(2500)
        startServices()
    }

    /** The points as the sensor would report them, through DeviceService's path. */
    fun feed(points: List<HeartRatePoint>) {
        val listener = DeviceService.currentDevice!!.listener
        points.forEach { listener.onHeartRateData(it) }
        runLooper(1000)
    }

    /** Names of the records in the outbox and among the uploaded ones. */
    fun records(): List<String> = listOf("outbox", "uploaded").flatMap { File(activity.filesDir, it).list()?.toList() ?: emptyList() }

    /** The points a chart (ChartFragment in the container [id]) holds. */
    fun chartPoints(id: Int): Int = FragmentManager.findFragment<ChartFragment>(activity.findViewById<ViewGroup>(id).getChildAt(0))
        .dataSource.mainTimeSeries.value.points.size

    fun texts(): List<String> = screenTexts(activity.window.decorView).filter { it.isNotBlank() }

    fun waitFor(what: String, millis: Long = 20_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!cond() && System.currentTimeMillis() < end) runLooper(200)
        assertTrue("waiting for $what; screen: ${texts()}; alerts: ${alerts()}", cond())
    }
}

/** One beat a point, RR = 900 ms + sines of [vlf] ms at 0.02 Hz and [hf] ms at 0.2 Hz, ending [endAgoMs] before now. */
fun beats(seconds: Int, endAgoMs: Long = 2000, vlf: (Double) -> Double = { 40.0 }, hf: Double = 25.0): List<HeartRatePoint> {
    val rrs = ArrayList<Double>()
    var t = 0.0
    while (t < seconds * 1000.0) {
        val rr = 900 + vlf(t) * sin(2 * PI * 0.02 * t / 1000) + hf * sin(2 * PI * 0.2 * t / 1000)
        rrs.add(rr)
        t += rr
    }
    val start = System.currentTimeMillis() - endAgoMs - t.toLong()
    var at = start.toDouble()
    return rrs.map { rr ->
        at += rr
        HeartRatePoint(Date(at.toLong()), (60_000 / rr).toInt().toShort(), shortArrayOf(rr.toInt().toShort()))
    }
}
