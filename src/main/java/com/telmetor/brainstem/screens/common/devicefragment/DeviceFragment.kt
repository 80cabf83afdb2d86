package com.telmetor.brainstem.screens.common.devicefragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceFragmentClickListener
import com.telmetor.brainstem.R
import com.telmetor.brainstem.ble.AnyDevice
import com.telmetor.brainstem.ble.AppPermissions
import com.telmetor.brainstem.ble.Scanner
import com.telmetor.brainstem.common.model.Device
import com.telmetor.brainstem.common.model.loadDeviceList
import com.telmetor.brainstem.common.model.saveDeviceList
import com.telmetor.brainstem.screens.common.devicefragment.dialogs.DeviceManagerDialog
import com.telmetor.brainstem.screens.common.devicefragment.dialogs.NewDeviceScanDialog
import com.telmetor.brainstem.screens.main.BaseActivityDeviceFragmentListener
import com.telmetor.brainstem.services.DeviceService
import com.telmetor.brainstem.services.MonitorService
import com.telmetor.brainstem.services.ReflexService
import kotlinx.coroutines.launch

/**
 * The device strip of the toolbar: battery level, the selected sensor's name (tap: pick a known
 * sensor, long tap: scan for a new one) and the record button.
 */
class DeviceFragment : Fragment() {
    /** Ordinals matter: DeviceFragmentClickListener switches on 1 (READY) and 2 (RECORDING). */
    enum class SensorState { UNKNOWN, READY, RECORDING }

    /** Reports scan results to this fragment. */
    class ScannerListener(val fragment: DeviceFragment) : Scanner.Listener {
        @SuppressLint("MissingPermission")
        override fun onDeviceFound(device: BluetoothDevice) {
            Log.d(fragment.logTag, "new device: " + device.address + " " + ((try { device.name } catch (e: SecurityException) { null }) ?: ""))
            // Reading the device name can throw SecurityException without Bluetooth permission; a
            // placeholder device is recorded instead.
            val newDevice = try {
                Device(device.name, device.address)
            } catch (e: SecurityException) {
                Device("!Permissions")
            }
            // Devices that are already known are not offered again
            if (fragment.devices.any { it.id == newDevice.id }) return
            fragment.scanDevices.add(newDevice)
            (fragment.scanDialog as? NewDeviceScanDialog)?.adapter?.notifyDataSetChanged()
        }
    }

    val logTag = "DeviceFragment"
    var listener: BaseActivityDeviceFragmentListener? = null
    var sensorState = SensorState.UNKNOWN
        private set
    val noHeartRateAction: () -> Unit = ZeroHrToastAction(this)
    var progressDialog: Dialog? = null

    /** The known sensors, kept in preferences; a newly found one goes first. */
    val devices = ArrayList<Device>()

    /** The sensors found by the running scan, shown by scanDialog. */
    val scanDevices = ArrayList<Device>()
    var scanDialog: DialogFragment? = null
    var scanner: Scanner? = null
    val scanListener = ScannerListener(this)
    private var scanNext = false

    /** The picked sensor; its name goes to DeviceRepository.defaultName, which each recording names. */
    var selectedDevice: Device? = null
        set(value) {
            field = value
            DeviceRepository.defaultName = value?.name ?: ""
        }
    lateinit var btnDeviceName: Button
    lateinit var btnRecord: Button
    private var txtBattery: TextView? = null
    val recordClickListener = DeviceFragmentClickListener(this, 1)

    /** True while a chart screen uses the sensor. */
    var active = false
    val canRecord: Boolean get() = active && sensorState != SensorState.UNKNOWN
    private val bleAdapterListener = DeviceFragmentBleAdapterEventListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        devices.addAll(loadDeviceList(requireContext()))
        selectedDevice = devices.firstOrNull { it.selected }
        // Stop commands act for as long as the fragment lives, also with the app in the background
        lifecycleScope.launch { collectDeviceCommands(this@DeviceFragment) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_device, container, false)
        txtBattery = view.findViewById(R.id.txtBattery)
        btnDeviceName = view.findViewById(R.id.btnDeviceName)
        btnRecord = view.findViewById(R.id.btnRecord)
        val deviceClickListener = DeviceFragmentClickListener(this, 0)
        btnDeviceName.setOnClickListener(deviceClickListener)
        btnDeviceName.setOnLongClickListener {
            scanNext = true
            deviceClickListener.onClick(it)
            true
        }
        btnRecord.setOnClickListener(recordClickListener)
        return view
    }

    override fun onResume() {
        super.onResume()
        MonitorService.updateListener(bleAdapterListener, true)
    }

    override fun onPause() {
        MonitorService.updateListener(bleAdapterListener, false)
        super.onPause()
    }

    /**
     * Permissions are granted and Bluetooth is on: scan for a new sensor, or pick a known one.
     */
    fun startStreaming() {
        if (scanNext || devices.isEmpty()) {
            scanNext = false
            ScanDialogLauncher(this).invoke()
            return
        }
        DeviceManagerDialog(
            devices,
            DeviceSelector(this),
            { device ->
                devices.remove(device)
                DeviceDeselector(this).invoke(device)
            },
            { refreshDeviceViews() }
        ).show(parentFragmentManager, MANAGER_TAG)
    }

    /**
     * Connects the chart screen on display to the selected sensor.
     */
    fun attachDeviceService() {
        active = true
        btnDeviceName.isEnabled = true
        DeviceService.connectDevice(selectedDevice, DeviceServiceSubscriber(this, selectedDevice))
        refreshDeviceViews()
    }

    fun onSelectedDeviceChanged(device: Device?) {
        devices.saveDeviceList(requireContext())
        showBatteryLevel(-100)
        if (device == null) {
            // Dropping the sensor of a running recording ends the recording
            if (DeviceService.isActive()) {
                requireContext().startService(Intent(requireContext(), ReflexService::class.java).setAction("STOP_RECORDING"))
            }
            setSensorState(SensorState.UNKNOWN)
        }
        DeviceService.connectDevice(device, DeviceServiceSubscriber(this, device))
    }

    fun setSensorState(state: SensorState) {
        sensorState = state
        if (::btnRecord.isInitialized) {
            btnRecord.text = if (state == SensorState.RECORDING) "Stop" else getString(R.string.record)
        }
        refreshDeviceViews()
    }

    /** Sets the sensor state from DeviceService's, e.g. after Bluetooth went on or off. */
    fun resetState() {
        val device = DeviceService.currentDevice
        setSensorState(
            when {
                DeviceService.isDeviceConnected() -> SensorState.RECORDING
                device?.connectionState?.get() == AnyDevice.ConnectionState.CONNECTED -> SensorState.READY
                else -> SensorState.UNKNOWN
            }
        )
        if (!MonitorService.isBluetoothEnabled()) showBatteryLevel(-100)
    }

    /** A negative level hides the battery text. */
    fun showBatteryLevel(level: Int) {
        txtBattery?.text = if (level < 0) "" else "$level%"
    }

    fun updateConnectionState(state: Int) {
        showBatteryLevel(state)
        refreshDeviceViews()
    }

    /** Updates the name and the record button on the main thread. */
    fun refreshDeviceViews() {
        activity?.runOnUiThread { updateDeviceViews() }
    }

    private fun updateDeviceViews() {
        // The update may run after the fragment is gone, so it returns before touching any view.
        if (!isAdded || view == null || viewLifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            Log.w("DeviceFragment", "updateBluetoothDeviceOrStatus: Fragment became invalid before Runnable executed. Skipping.")
            return
        }
        val context = context ?: return
        // Checks run in a fixed order: permissions, then whether Bluetooth is enabled, then the
        // device. The record button shows only for an available device, and then only when
        // canRecord is set.
        val permissionsStillNeeded = (if (!hasScanPermission()) 1 else 0) + (if (!hasConnectPermission()) 1 else 0)
        if (permissionsStillNeeded > 0) {
            btnDeviceName.text = String.format(context.getString(R.string.bluetooth_permissions_needed), permissionsStillNeeded)
            btnRecord.visibility = View.GONE
        } else if (!MonitorService.isBluetoothEnabled()) {
            btnDeviceName.setText(R.string.bluetooth_disabled)
            btnRecord.visibility = View.GONE
        } else if (selectedDevice?.available == true) {
            btnDeviceName.text = selectedDevice?.name
            btnRecord.visibility = if (canRecord) View.VISIBLE else View.GONE
        } else {
            btnDeviceName.setText(R.string.bluetooth_searching)
            btnRecord.visibility = View.GONE
        }
    }

    fun refreshDeviceList() {
        devices.saveDeviceList(requireContext())
        refreshDeviceViews()
    }

    /** Redraws the sensor's row in an open device manager. */
    fun notifyDeviceChanged(device: Device?) {
        val index = devices.indexOf(device)
        val manager = parentFragmentManager.findFragmentByTag(MANAGER_TAG) as? DialogFragment
        if (index >= 0) manager?.view?.findViewById<RecyclerView>(R.id.devices_list)?.adapter?.notifyItemChanged(index)
    }

    fun hasScanPermission(): Boolean =
        hasPermission(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Manifest.permission.BLUETOOTH_SCAN else Manifest.permission.ACCESS_FINE_LOCATION)

    fun hasConnectPermission(): Boolean =
        hasPermission(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Manifest.permission.BLUETOOTH_CONNECT else Manifest.permission.BLUETOOTH)

    fun hasBluetoothPermissions(): Boolean = AppPermissions.hasPermissions(requireContext(), null, false)

    fun hasNotificationPermissions(): Boolean = AppPermissions.hasPermissions(requireContext(), null, true)

    private fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Answers the requests of PermissionRequestListener (100: Bluetooth, 200: notifications).
     * Granted: the device flow goes on; denied: the dialog that leads to the app's settings.
     */
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        @Suppress("DEPRECATION")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != 100 && requestCode != 200) return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            DeviceFragmentClickListener(this, 0).onClick(btnDeviceName)
        } else {
            AppPermissions.showPermissionDialog(this, requestCode == 200)
        }
        refreshDeviceViews()
    }

    private companion object {
        const val MANAGER_TAG = "deviceManagerDialog"
    }
}
