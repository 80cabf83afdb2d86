package com.telmetor.brainstem

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.navigation.fragment.NavHostFragment
import com.telmetor.brainstem.ble.AppPermissions
import com.telmetor.brainstem.common.model.Device
import com.telmetor.brainstem.screens.common.devicefragment.DeviceSelector
import com.telmetor.brainstem.screens.main.MainActivity
import com.telmetor.brainstem.services.DeviceService
import com.telmetor.brainstem.services.MonitorService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.io.File

/**
 * The app's host here: starts BrainstemApplication and MainActivity under Robolectric, opens the
 * destination named by -Dlaunch.dest (a nav graph id), runs the main looper for -Dlaunch.seconds,
 * prints the texts on screen and saves target/launch-<dest>.png. Run by the README's start command.
 * With -Dlaunch.sensor=true Bluetooth is on and the simulated SDK sensor is picked in the device strip
 * as a user picks it; -Dlaunch.record=true then taps record (a chart screen writes <client>_hr_V1.data).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun launch() {
        val dest = System.getProperty("launch.dest", "mainFragment")
        val seconds = System.getProperty("launch.seconds", "3").toLong()
        val sensor = System.getProperty("launch.sensor") == "true"
        val record = sensor && System.getProperty("launch.record") == "true"
        if (sensor) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*AppPermissions.bluetoothPermissions, *AppPermissions.notificationPermissions)
            shadowOf(MonitorService.bluetoothAdapter).setEnabled(true)
        }
        System.getProperty("launch.qualifiers")?.let { RuntimeEnvironment.setQualifiers(it) }
        // Frames when the looper's clock reaches them, so an endless spinner lets the looper idle
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val id = activity.resources.getIdentifier(dest, "id", activity.packageName)
        if (id != 0 && host.navController.currentDestination?.id != id) host.navController.navigate(id)
        if (sensor) {
            val device = Device("Polar H10 1A2B3C4D", "AA:BB:CC:DD:EE:FF", available = true)
            activity.deviceFragment.devices.add(device)
            DeviceSelector(activity.deviceFragment)(device)
            runLooper(1500)
            println("sensor: ${device.name} ${activity.deviceFragment.sensorState}")
            if (record) activity.deviceFragment.btnRecord.performClick()
        }
        runLooper(seconds * 1000)
        if (record) DeviceService.getHeartDataPoints().heartDataFile.file.let { println("recorded: $it, ${it.readLines().size} lines") }
        val decor = activity.window.decorView
        screenTexts(decor).filter { it.isNotBlank() }.forEach { println("screen: $it") }
        val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bmp))
        val out = File("target/launch-$dest.png")
        out.parentFile.mkdirs()
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("window ${decor.width}x${decor.height} saved to ${out.absolutePath}")
    }
}
