package com.telmetor.brainstem.screens.main

/**
 * The DeviceFragment's link to its activity: device events reach the chart screen through it.
 */
class BaseActivityDeviceFragmentListener(val activity: BaseActivityWithDevices) {
    fun onEcgSampleRate(sampleRate: Int) {
        activity.chartFragment?.onEcgSampleRate(sampleRate)
    }
}
