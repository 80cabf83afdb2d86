package com.telmetor.brainstem.ble

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.util.Log
import androidx.fragment.app.Fragment
import com.telmetor.brainstem.screens.common.MessageDispatcher
import com.telmetor.brainstem.services.MonitorService
import java.util.UUID

/**
 * Runs BLE scans for a fragment. Build it only while the fragment is attached, because
 * requireContext and requireActivity throw otherwise.
 */
class Scanner(fragment: Fragment) {

	// region Properties

	// System properties
	private val context = fragment.requireContext()
	private val activity = fragment.requireActivity()
	private val bluetoothAdapter = MonitorService.bluetoothAdapter

	// ble properties
	private val foundDevices = HashSet<BluetoothDevice>()

	// Internal properties
	private var handler = Looper.myLooper()?.let { Handler(it) } ?: run {
		// The handler uses the constructing thread's looper. With no looper it stays null, so
		// scans still start but the 60 s task is never posted.
		Log.e("BrainstemErrorHandler", "Null looper")
		AlertDialog.Builder(context).apply {
			setTitle("Error")
			setMessage("An unexpected error occurred. Please restart the app. If the problem persists, contact support. Description: Null looper")
			setPositiveButton("OK", null)
			create().show()
		}
		null
	}

	// Public properties
	var listener: Listener? = null

	// endregion

	// region SCAN CALLBACK

	val leScanCallback = object : ScanCallback() {
		@SuppressLint("MissingPermission")
		override fun onScanResult(callbackType: Int, result: ScanResult) {
			val device = result.device
			val rssi = result.rssi
			val scanRecord = result.scanRecord
			val scanRecordBytes = scanRecord?.bytes ?: byteArrayOf()

			Log.d("Scanner", "onScanResult: ${try { device.name } catch (e: SecurityException) { null }}, RSSI: $rssi")

			try {
				// Skips unnamed devices, signals below -75 dBm and devices already reported in
				// this scan. Reading the name can throw SecurityException without Bluetooth
				// permission.
				if ((device.name.isNullOrEmpty()) || rssi < -75 || foundDevices.contains(device)) {
					return
				}

				// Recorded before posting, so a repeat result is dropped even if the UI task has
				// not run yet.
				foundDevices.add(device)
				activity.runOnUiThread { listener?.onDeviceFound(device) }
			} catch (e: SecurityException) {
				Log.e("Scanner", "Exception: ${e.message}")
				MessageDispatcher.dispatch("Scanner", "Exception: ${e.message}")
			}
		}

		// A failed scan is only logged and is not retried.
		override fun onScanFailed(errorCode: Int) {
			Log.e("Scanner", "Scan failed with error code: $errorCode")
		}
	}

	// endregion


	// region Scan service

	fun setScanning(enable: Boolean, scanForHeartRate: Boolean) {
		// Check Bluetooth permissions;
		// if permissions are not granted, return without performing any further actions
		if (!(AppPermissions.hasPermissionsWithDefault(6, context, false)))
			// Without permission this returns silently, for stop requests as well as starts.
			return

		val bleScanner = bluetoothAdapter?.bluetoothLeScanner
		if (bleScanner == null) {
			Log.e("Scanner", "BluetoothLeScanner not available")
			MessageDispatcher.dispatch("Scanner", "BluetoothLeScanner not available")
			return
		}

		if (enable) {
			// An empty filter list reports every advertiser.
			val scanFilters: ArrayList<ScanFilter> = arrayListOf()

			val scanPeriod: Long = 60000

			// Posted before startScan and runs 60000 ms (60 s) later.
			handler?.removeCallbacksAndMessages(null)
			handler?.postDelayed({ bleScanner.stopScan(leScanCallback) }, scanPeriod)

			// Cleared on each start, so devices seen in an earlier scan are reported again.
			foundDevices.clear()

			// Add filter for heart rate only if requested
			if (scanForHeartRate) {
				scanFilters.add(ScanFilter.Builder().setServiceUuid(ParcelUuid(heartRateServiceUuid)).build())
			}

			val scanSettings: ScanSettings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()

			// Start scanning with or without the filter based on the parameter
			bleScanner.startScan(scanFilters, scanSettings, leScanCallback)
		} else {
			// stopScan matches by callback instance, so it must be the same leScanCallback that
			// started the scan.
			bleScanner.stopScan(leScanCallback)
		}
	}

	//region Constants

	companion object {
		/** This evil bastard is the heart rate service UUID '0000180D-0000-1000-8000-00805F9B34FB'. */
		val heartRateServiceUuid: UUID = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")
		val deviceInfoServiceUuid: UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")
	}


	interface Listener {
		/** A named device found by the scan, on the UI thread; without a listener it is dropped. */
		fun onDeviceFound(device: BluetoothDevice)
	}

	//endregion
}
