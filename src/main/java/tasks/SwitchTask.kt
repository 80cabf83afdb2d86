/*
 * Runs one of thirteen deferred actions, chosen by kind, on the two untyped objects passed in, so
 * that a single Runnable type can carry work for Android font loading, fragment effects, BLE
 * scanning, Room and WorkManager scheduling, job completion and chart data updates. The run method
 * casts first and second to the types its branch expects, so a kind paired with objects of other
 * types fails with ClassCastException. Kinds 9 to 11 share one sequence: change the data source's
 * current series, refit its range to the source config, then refresh.
 */
package tasks

import android.app.job.JobParameters
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.BluetoothLeScanner
import android.graphics.Typeface
import android.util.Log
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.b
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DefaultSpecialEffectsController
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.SpecialEffectsController
import androidx.room.TransactionExecutor
import androidx.work.impl.Processor
import androidx.work.impl.StartStopToken
import androidx.work.impl.background.greedy.TimeLimiter
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.model.WorkGenerationalId
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.telmetor.brainstem.ble.Scanner
import com.telmetor.brainstem.common.model.Device
import com.telmetor.brainstem.screens.common.devicefragment.DeviceFragment.ScannerListener
import com.telmetor.brainstem.screens.common.devicefragment.dialogs.NewDeviceScanDialog
import com.norvotor.chartfragment.ChartFragmentCore
import com.norvotor.chartfragment.data.DataSource
import io.cydeto.substrate_sdk_android.wsrpc.recovery.Reconnector

/**
 * Runs one of several deferred actions, selected by [kind], on the objects [first] and [second].
 */
class SwitchTask(val kind: Int, val first: Any?, val second: Any?) : Runnable {

    /**
     * Any kind outside 0 to 12 falls through to the Reconnector branch, so an unexpected kind
     * never returns quietly.
     */
    override fun run() {
        when(kind){
            0 -> (first as ResourcesCompat.FontCallback).onFontRetrieved(second as Typeface)
            1 -> (first as DefaultSpecialEffectsController).a(second as SpecialEffectsController.Operation)
            2 -> {
                // Stopping only works when this is the same callback object the scan was started
                // with, so it is taken from the scanner rather than built anew.
                val scanner = first as Scanner
                (second as BluetoothLeScanner).stopScan(scanner.leScanCallback)
            }
            3 -> {
                // Reports a newly found BLE device to the scanner's listener; nothing happens when
                // no listener is attached.
                val scanner = first as Scanner
                val listener = scanner.listener
                if (listener != null) {
                    val device = second as BluetoothDevice
                    val fragment = (listener as ScannerListener).fragment
                    // Reading the device name can throw SecurityException when the Bluetooth
                    // connect permission is missing, so the log falls back to an empty name.
                    Log.d(fragment.logTag, "new device: " + device.address + " " + ((try { device.name } catch (e: SecurityException) { null }) ?: ""))
                    // Without permission the device is recorded under a placeholder name instead
                    // of aborting the scan result.
                    val newDevice = try {
                        Device(device.name, device.address)
                    } catch (e: SecurityException) {
                        Device("!Permissions")
                    }
                    // Devices that are already known are not offered again
                    if (fragment.knownDevices.any { it.id == newDevice.id }) return
                    // The found list grows and the scan dialog's adapter, if that dialog is
                    // showing, redraws the whole list.
                    fragment.foundDevices.add(newDevice)
                    (fragment.scanDialog as? NewDeviceScanDialog)?.adapter?.notifyDataSetChanged()
                }
            }
            4 -> {
                val activity = first as FragmentActivity
                val dispatcher = second as OnBackPressedDispatcher
                activity.o.a(b(dispatcher, activity))
            }
            5 -> {
                // The finally block makes the executor move to its next queued task even when the
                // command throws, so one failing task cannot stall the queue.
                val command = first as Runnable
                val executor = second as TransactionExecutor
                try {
                    command.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            6 -> {
                // Each listener is notified with false while the processor's monitor is held, so
                // the listener list is not changed mid-loop by code that locks the same object.
                val processor = first as Processor
                val id = second as WorkGenerationalId
                synchronized(processor.k) {
                    for (listener in processor.j) {
                        listener.onExecuted(id, false)
                    }
                }
            }
            7 -> (first as TimeLimiter).b.a(second as StartStopToken, 3)
            8 -> {
                @Suppress("UNCHECKED_CAST")
                val listeners = first as List<ConstraintListener<Any?>>
                val tracker = second as ConstraintTracker<*>
                for (constraintListener in listeners) {
                    constraintListener.onConstraintChanged(tracker.e)
                }
            }
            9 -> {
                val source = first as DataSource
                val entry = second as ChartFragmentCore.TickPointWithDate
                Log.d("DataSource", "heartRateDataSetter - UI executed")
                // Adds one point, then passes the series' rangeChanged flag, read before
                // updateRange runs, to refresh.
                val series = source.getSeries(source.seriesId)
                series.add(entry.date, entry.point)
                val rangeChanged = series.rangeChanged
                val config = source.config
                series.updateRange(config.rangeStart, config.rangeEnd)
                source.refresh(rangeChanged)
            }
            10 -> {
                val source = first as DataSource
                val entries = second as ArrayList<*>
                Log.d("DataSource", "heartRateDataSetter - UI executed")
                val series = source.getSeries(source.seriesId)
                // The flag is ORed across all entries: with three entries where only the second
                // changes the range, refresh still receives true.
                var rangeChanged = false
                for (item in entries) {
                    val entry = item as ChartFragmentCore.TickPointWithDate
                    series.add(entry.date, entry.point)
                    rangeChanged = rangeChanged || series.rangeChanged
                }
                val config = source.config
                series.updateRange(config.rangeStart, config.rangeEnd)
                source.refresh(rangeChanged)
            }
            11 -> {
                val source = first as DataSource
                val entry = second as ChartFragmentCore.Point2ValuesWithDate
                Log.d("DataSource", "heartRateDataSetter - UI executed")
                val series = source.getSeries(source.seriesId)
                val date = entry.date
                val value = entry.point
                // Only a date already present in the series is updated; an unknown date leaves the
                // points untouched but still triggers the range update and refresh below.
                val index = series.indexOf(date)
                if (index >= 0 && index < series.points.size) {
                    val multiPoint = series.points[index]
                    // Make room for the first value if the point has none yet
                    if (multiPoint.values.isEmpty()) {
                        multiPoint.values = multiPoint.values.copyOf(1)
                    }
                    multiPoint.values[0] = value
                }
                val rangeChanged = series.rangeChanged
                val config = source.config
                series.updateRange(config.rangeStart, config.rangeEnd)
                source.refresh(rangeChanged)
            }
            // Passing false to jobFinished tells the job scheduler not to reschedule this job.
            12 -> (first as JobInfoSchedulerService).jobFinished(second as JobParameters, false)
            else -> Reconnector.a(first as Reconnector, second as Runnable)
        }
    }

    /**
     * The rssi and scanRecord arguments are dropped; only the scanner and device are kept, as kind
     * 3.
     */
    constructor(scanner: Scanner, device: BluetoothDevice, rssi: Int, scanRecord: ByteArray?) : this(3, scanner, device)
}
