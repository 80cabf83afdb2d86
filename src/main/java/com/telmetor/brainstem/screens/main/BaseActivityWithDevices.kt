package com.telmetor.brainstem.screens.main

import androidx.appcompat.app.AppCompatActivity
import com.telmetor.brainstem.screens.common.BaseFragmentWithChart
import com.telmetor.brainstem.screens.common.devicefragment.DeviceFragment

/**
 * An activity with a device strip (DeviceFragment) whose data goes to the chart screen shown at
 * the time, if any.
 */
abstract class BaseActivityWithDevices : AppCompatActivity(), HeartDataProvider {
    val logTag: String = javaClass.simpleName
    lateinit var deviceFragment: DeviceFragment
    val deviceFragmentListener = BaseActivityDeviceFragmentListener(this)

    /** The chart screen on display; set by it on resume and cleared on pause. */
    var chartFragment: BaseFragmentWithChart? = null
    var serviceClientName = "Unknown"

    /** While true, connection events leave the sensor state as it is. */
    var ignoreDeviceEvents = false
    var isPaused = true

    override fun onResume() {
        super.onResume()
        isPaused = false
    }

    override fun onPause() {
        isPaused = true
        super.onPause()
    }
}
