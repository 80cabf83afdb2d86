/*
 * Drives MainActivity's device strip, DeviceFragment, on the realtime screen under Robolectric:
 * scanning, the device manager, recreation, layout, streaming from SDK and simulated GATT sensors,
 * link loss, Bluetooth switching and permission refusal. setUp grants permissions, enables the
 * shadow adapter and pauses the Choreographer before starting the activity, then navigates to
 * realtime. Tests call fragment methods directly and run the looper for fixed spans so that
 * connection and streaming work can finish. Each SimulatedGattSensor made through sensor() is kept
 * so tearDown can power it off. The static DeviceService.currentDevice is released and cleared
 * because it outlives each test's activity.
 */
package com.telmetor.brainstem.screens.common.devicefragment

import android.app.AlertDialog
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.telmetor.brainstem.R
import com.telmetor.brainstem.app.BrainstemApplication
import com.telmetor.brainstem.ble.AnyDevice
import com.telmetor.brainstem.ble.AppPermissions
import com.telmetor.brainstem.ble.SimulatedGattSensor
import com.telmetor.brainstem.common.crypto.WalletRepository
import com.telmetor.brainstem.common.model.Device
import com.telmetor.brainstem.common.model.HeartRatePoint
import com.telmetor.brainstem.common.model.loadDeviceList
import com.telmetor.brainstem.common.storage.HeartDataStorage
import com.telmetor.brainstem.runLooper
import com.telmetor.brainstem.screenTexts
import com.telmetor.brainstem.screens.common.devicefragment.DeviceFragment.SensorState
import com.telmetor.brainstem.screens.common.devicefragment.dialogs.DeviceManagerDialog
import com.telmetor.brainstem.screens.main.MainActivity
import com.telmetor.brainstem.services.DeviceService
import com.telmetor.brainstem.services.MonitorService
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer

/** The sensor jobs through MainActivity's device strip on the realtime screen. */
@RunWith(RobolectricTestRunner::class)
class DeviceFragmentTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * This is a getter, so the shadow is looked up from MonitorService's adapter on each use
     * rather than captured when the test object is built.
     */
    private val adapter get() = shadowOf(MonitorService.bluetoothAdapter)
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    /**
     * This is a getter because recreate replaces activity, and the fragment must always come from
     * the current one.
     */
    private val df get() = activity.deviceFragment
    private val sensors = ArrayList<SimulatedGattSensor>()

    @Before
    fun setUp() {
        // Both permission sets are granted before the activity starts, so the strip comes up
        // without prompts; the refusal test withdraws the Bluetooth ones itself.
        shadowOf(app).grantPermissions(*AppPermissions.bluetoothPermissions, *AppPermissions.notificationPermissions)
        adapter.setEnabled(true)
        // Frames when the looper's clock reaches them, so the screen's endless spinner lets the looper idle
        ShadowChoreographer.setPaused(true)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController.navigate(R.id.realtime)
        // Lets the navigation and the strip's first refresh run.
        runLooper(300)
    }

    @After
    fun tearDown() {
        sensors.forEach { it.powerOff() }
        // Releasing and nulling the static device keeps one test's connection from leaking into
        // the next.
        DeviceService.currentDevice?.release()
        DeviceService.currentDevice = null
    }

    private fun sensor() = SimulatedGattSensor().also { sensors += it }

    /**
     * The device is added, selected and then announced to the fragment, in that order, and 1.5 s
     * of looper time lets the connection reach its ready state.
     */
    private fun connect(name: String, address: String) = Device(name, address, available = true, selected = true).also {
        df.devices.add(it)
        df.selectedDevice = it
        df.onSelectedDeviceChanged(it)
        runLooper(1500)
    }

    /**
     * Throws if no dialog has been shown yet.
     */
    private fun latestTitle() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString()

    private fun recorded(): List<HeartRatePoint> {
        var points: List<HeartRatePoint> = emptyList()
        // read hands the list to a callback; toList copies it, so the result stays fixed while
        // recording goes on.
        DeviceService.getHeartDataPoints().read { points = it.toList() }
        return points
    }

    @Test
    fun scanPromptsForBluetoothThenListsTheSimulatedSensorAndAddsThePick() {
        val sensor = sensor()
        // With the adapter off, a long press asks for Bluetooth instead of scanning.
        adapter.setEnabled(false)
        df.btnDeviceName.performLongClick()
        assertEquals("Bluetooth Needed", latestTitle())
        adapter.setEnabled(true)
        df.btnDeviceName.performLongClick()
        runLooper(500)
        // The scan list must hold exactly the one simulated sensor.
        assertEquals(listOf(sensor.name), df.scanDevices.map { it.name })
        val dialog = df.scanDialog!!.dialog!!
        assertTrue(screenTexts(dialog.window!!.decorView).contains(sensor.name))
        // Tapping the first row adds the sensor, closes the dialog and saves the list, which
        // loadDeviceList reads back.
        dialog.findViewById<RecyclerView>(R.id.scan_devices_list).getChildAt(0).performClick()
        runLooper(300)
        assertEquals(sensor.address, df.devices[0].address)
        assertFalse(dialog.isShowing)
        assertEquals(listOf(sensor.address), loadDeviceList(app).map { it.address })
    }

    @Test
    fun deviceManagerSwipeDeletesOneSensorAndSelectsAnAvailableOne() {
        val sensor = sensor()
        val polar = Device("Polar H10 1A2B3C4D", "AA:BB:CC:DD:EE:FF")
        val hrm = Device(sensor.name, sensor.address)
        // Polar is first, so its row sits at position 0 and is the one swiped.
        df.devices.addAll(listOf(polar, hrm))
        // The wallet has this sensor registered and a data share, so a pick selects it at once
        WalletRepository.saveCurrentWallet(WalletRepository.getCachedWallet().copy(registeredDeviceId = "5E6F", dataShareId = "share-1"), true)
        // A short click opens the device manager; a long click opens the scan.
        df.btnDeviceName.performClick()
        runLooper(1000)
        val manager = activity.supportFragmentManager.findFragmentByTag("deviceManagerDialog") as DeviceManagerDialog
        val list = manager.requireView().findViewById<RecyclerView>(R.id.devices_list)
        val texts = screenTexts(list)
        // Only the simulated sensor's row carries the available suffix.
        assertTrue("$texts", texts.containsAll(listOf(polar.name, polar.address, "${sensor.address} · available")))

        val row = list.getChildAt(0)
        // The touch runs along the vertical middle of the first row.
        val y = row.top + row.height / 2f
        val down = SystemClock.uptimeMillis()
        (0..10).forEach { i ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == 10) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            // Eleven events 20 ms apart move from 0.9 of the row width down to 0 (0.9 − 0.09 ×
            // 10), so the down, nine moves and up form a right-to-left swipe over 200 ms.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20L, action, row.width * (0.9f - 0.09f * i), y, 0))
        }
        runLooper(1000)
        // The swipe asks for confirmation before anything is removed.
        assertEquals("Remove Device?", latestTitle())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        runLooper(300)
        assertEquals(listOf(hrm), df.devices)
        // The saved list is rewritten with only the remaining device.
        assertEquals(listOf(sensor.address), loadDeviceList(app).map { it.address })

        // After the removal the sensor is at position 0; tapping it selects it, closes the manager
        // and connects to READY within 1.5 s.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        runLooper(1500)
        assertTrue(hrm.selected && hrm === df.selectedDevice)
        assertFalse(manager.isAdded)
        assertEquals(SensorState.READY, df.sensorState)
        assertEquals(sensor.name, df.btnDeviceName.text.toString())
    }

    /** As after a rotation or a process restart: a new activity from the old one's saved state. */
    private fun recreate() {
        val state = Bundle()
        // The old activity goes through pause, save, stop and destroy before a new one is built
        // from the saved Bundle.
        controller.pause().saveInstanceState(state).stop().destroy()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup(state)
        activity = controller.get()
        runLooper(300)
    }

    @Test
    fun openSensorDialogsCloseOnRecreationAndTheKnownSensorsStay() {
        df.devices.add(Device("Polar H10 1A2B3C4D", "AA:BB:CC:DD:EE:FF"))
        df.btnDeviceName.performClick()
        runLooper(300)
        recreate()
        // The manager dialog is not restored after recreation.
        assertNull(activity.supportFragmentManager.findFragmentByTag("deviceManagerDialog"))
        assertEquals(listOf("AA:BB:CC:DD:EE:FF"), loadDeviceList(app).map { it.address })
        // The known sensor survives both in storage and in the new fragment's list.
        assertEquals(listOf("AA:BB:CC:DD:EE:FF"), df.devices.map { it.address })
        df.btnDeviceName.performLongClick()
        runLooper(300)
        recreate()
        // The scan dialog opened by the long press is not restored either.
        assertNull(activity.supportFragmentManager.findFragmentByTag("newDeviceManagementDialog"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    fun onTheLongestTitleTheRecordButtonAndTheLiveChartKeepTheirRoom() {
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController.navigate(R.id.changeRecording)
        runLooper(300)
        connect("Polar H10 1A2B3C4D", "AA:BB:CC:DD:EE:FF")
        // The record button must be shown and at least its minimum width, and the chart in
        // chart_fragment_4 must keep a non-zero height.
        assertTrue("record ${df.btnRecord.width} px", df.btnRecord.isShown && df.btnRecord.width >= df.btnRecord.minWidth)
        assertTrue("chart", activity.findViewById<View>(R.id.chart_fragment_4).height > 0)
    }

    @Test
    fun sdkSensorStreamsHeartRateRrAndEcgToTheStripAndTheScreen() {
        // This device is not one of the simulated GATT sensors; the test expects it to stream
        // heart rate, RR and ECG.
        connect("Polar H10 1A2B3C4D", "AA:BB:CC:DD:EE:FF")
        assertEquals(SensorState.READY, df.sensorState)
        assertEquals("Polar H10 1A2B3C4D", df.btnDeviceName.text.toString())
        assertEquals(View.VISIBLE, df.btnRecord.visibility)
        df.btnRecord.performClick()
        // 3.5 s of looper time lets the recording start and the first points arrive.
        runLooper(3500)
        assertEquals(SensorState.RECORDING, df.sensorState)
        assertEquals("Stop", df.btnRecord.text.toString())
        val points = recorded()
        assertEquals(listOf<Short>(64, 65, 67), points.take(3).map { it.hr })
        assertArrayEquals(shortArrayOf(938), points[0].rrInts)
        // At 130 ECG samples per second, 2 s of data is at least 260 samples.
        assertEquals(130, DeviceService.getHeartDataPoints().ecgRate)
        assertTrue(DeviceService.getHeartDataPoints().ecgPoints.size >= 2 * 130)
        // The live chart receives the same points as the recorder.
        assertTrue(activity.chartFragment!!.heartRateViewModel.pointCount >= 3)
    }

    @Test
    fun gattSensorShowsBatteryAndStreamsHeartRateWhileRecording() {
        val sensor = sensor()
        connect(sensor.name, sensor.address)
        assertEquals(SensorState.READY, df.sensorState)
        // The battery label shows the sensor's reported level.
        assertEquals("87%", df.requireView().findViewById<TextView>(R.id.txtBattery).text.toString())
        df.btnRecord.performClick()
        runLooper(3500)
        val points = recorded()
        assertEquals(listOf<Short>(64, 65), points.take(2).map { it.hr })
        // RR intervals come in 1/1024 s over GATT
        assertArrayEquals(shortArrayOf(960), points[0].rrInts)
    }

    @Test
    fun recordingWritesTheHrFileThatTheStorageReadsBack() {
        connect("Polar H10 1A2B3C4D", "AA:BB:CC:DD:EE:FF")
        df.btnRecord.performClick()
        runLooper(4500)
        // The second click stops the recording.
        df.btnRecord.performClick()
        runLooper(300)
        assertEquals(SensorState.READY, df.sensorState)
        // generateSequence drains the queued service intents until null, and the last one must
        // carry the realtime recording action; last throws if none were started.
        assertEquals("START_REALTIME_RECORDING", generateSequence { shadowOf(app).nextStartedService }.last().action)
        val file = DeviceService.getHeartDataPoints().heartDataFile.file
        assertEquals("Realtime_hr_V1.data", file.name)
        assertTrue(java.io.File(file.parentFile, "Realtime_ecg_V1.data").length() > 0)
        // A fresh HeartDataStorage over the same directory reads the Realtime record back from
        // disk.
        val stored = HeartDataStorage(file.parentFile).getPoints("Realtime")!!
        runLooper(300)
        var hrs: List<Short> = emptyList()
        stored.read { list -> hrs = list.map { it.hr } }
        assertTrue("$hrs", hrs.size >= 3)
        assertEquals(listOf<Short>(64, 65, 67), hrs.take(3))
        // Each line of the HR file is one stored point.
        assertEquals(file.readLines().size, hrs.size)
    }

    @Test
    fun droppedLinkMakesTheSensorUnavailableUntilItReconnectsButADeselectStaysDisconnected() {
        val sensor = sensor()
        val device = connect(sensor.name, sensor.address)
        assertTrue(device.available)
        sensor.dropLink()
        // After a dropped link, the strip shows the sensor as unavailable and searching.
        runLooper(500)
        assertEquals(SensorState.UNKNOWN, df.sensorState)
        assertFalse(device.available)
        assertEquals("Searching for sensor…", df.btnDeviceName.text.toString())
        // Without any action from the user, the sensor is found and ready again within 4.5 s.
        runLooper(4500)
        assertEquals(SensorState.READY, df.sensorState)
        assertTrue(device.available)

        df.selectedDevice = null
        df.onSelectedDeviceChanged(null)
        // After a deselect, 4.5 s pass with no reconnect, and the device stays disconnected.
        runLooper(4500)
        assertEquals(SensorState.UNKNOWN, df.sensorState)
        assertEquals(AnyDevice.ConnectionState.DISCONNECTED, DeviceService.currentDevice!!.connectionState.get())
    }

    @Test
    fun bluetoothOffResetsTheStripAndOnRestoresIt() {
        // Robolectric makes an Application per test while MonitorService lives on: register as a new process does
        MonitorService.receiverRegistered = false
        (app as BrainstemApplication).onCreate()
        val sensor = sensor()
        connect(sensor.name, sensor.address)
        val battery = df.requireView().findViewById<TextView>(R.id.txtBattery)
        assertEquals("87%", battery.text.toString())
        adapter.setEnabled(false)
        // The shadow adapter state and the broadcast are set separately, so both are changed.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        runLooper(300)
        // With Bluetooth off, the battery text is cleared, the name shows the off message and the
        // record button is hidden.
        assertEquals("", battery.text.toString())
        assertEquals("Bluetooth is off", df.btnDeviceName.text.toString())
        assertEquals(View.GONE, df.btnRecord.visibility)
        adapter.setEnabled(true)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        runLooper(300)
        // Turning Bluetooth back on restores the sensor name and the record button.
        assertEquals(sensor.name, df.btnDeviceName.text.toString())
        assertEquals(View.VISIBLE, df.btnRecord.visibility)
    }

    @Test
    fun refusedBluetoothPermissionEndsInTheSettingsDialog() {
        shadowOf(app).denyPermissions(*AppPermissions.bluetoothPermissions)
        // Denying through the shadow sends the fragment no event, so the views are refreshed
        // directly.
        df.refreshDeviceViews()
        // The count of 2 matches the two entries answered at the request below.
        assertEquals("2 Bluetooth permission(s) needed", df.btnDeviceName.text.toString())
        df.btnDeviceName.performClick()
        // The click opens the first of two explanation dialogs.
        assertEquals("Permission Required 1/2", latestTitle())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        runLooper(100)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(AppPermissions.bluetoothPermissions.toList(), request.requestedPermissions.toList())
        // No system prompt appears, so the test answers the captured request itself, with a denial
        // for each permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_DENIED })
        runLooper(100)
        // After the denial, the strip shows a follow-up dialog instead of asking again.
        assertEquals("Permission Needed", latestTitle())
    }
}
