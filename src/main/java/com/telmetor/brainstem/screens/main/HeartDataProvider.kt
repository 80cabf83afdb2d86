package com.telmetor.brainstem.screens.main

/**
 * Marks an activity that feeds heart data to its chart screen; BaseActivityWithDevices is one.
 */
interface HeartDataProvider
