/*
 * Runs one of twenty-one main-thread tasks, choosing it at run time from an integer tag and
 * casting the stored callback to the type that tag expects. The tag and callback are fixed at
 * construction, and the two secondary constructors preset tags 9 and 11. The tasks include
 * refreshing a Bluetooth status button, sending process-level pause and stop events, stopping a
 * ringtone, resetting and updating chart data, a render poll that re-posts itself every 500 ms,
 * and diffing semantics text for content capture. A tag paired with the wrong callback type throws
 * ClassCastException when run() executes.
 */
package app.firebase.registry

import android.media.Ringtone
import android.os.Build
import android.os.SystemClock
import android.os.Trace
import android.util.Log
import android.view.View

import androidx.activity.ComponentDialog
import androidx.appcompat.widget.Toolbar
import androidx.compose.material.ripple.RippleHostView
import androidx.compose.ui.contentcapture.AndroidContentCaptureManager
import androidx.compose.ui.internal.InlineClassHelperKt
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.platform.AndroidComposeViewAccessibilityDelegateCompat
import androidx.compose.ui.platform.SemanticsNodeCopy
import androidx.compose.ui.platform.SemanticsNodeWithAdjustedBounds
import androidx.compose.ui.semantics.SemanticsConfigurationKt
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.textfield.TextInputLayout
import com.telmetor.brainstem.R
import com.telmetor.brainstem.screens.common.devicefragment.DeviceFragment
import com.telmetor.brainstem.screens.posturechange.TimerRepository
import com.telmetor.brainstem.services.MonitorService
import com.norvotor.chartfragment.ChartFragment
import com.norvotor.chartfragment.ChartFragmentCore
import com.norvotor.chartfragment.UtilsKt
import com.norvotor.chartfragment.data.DataProvider
import com.norvotor.chartfragment.data.DataSource
import com.norvotor.chartfragment.data.RawDataProvider
import com.norvotor.chartfragment.render.RenderWithThread
import com.norvotor.chartfragment.types.ParallelWorkCommand
import com.norvotor.chartfragment.types.Period

import app.navigation2.InitializerCallback

import io.cydeto.substrate_sdk_android.wsrpc.SocketService

import kotlin.collections.CollectionsKt
import kotlin.jvm.functions.Function0

import kotlinx.coroutines.Job

/**
 * callback is held untyped and immutableTypeIndex selects the cast and action in run(). Any tag
 * outside 0–19, negatives included, reaches the final else branch, which needs an
 * AndroidComposeViewAccessibilityDelegateCompat.
 */
class UiTaskRunnable(
    @JvmField val callback: Any,
    @JvmField val immutableTypeIndex: Int,
) : Runnable {

    /**
     * Presets tag 9, so run() resets this chart's data source.
     */
    constructor(fragmentManagerImpl: ChartFragment) : this(fragmentManagerImpl, 9) {
        val period = Period.TICK
    }

    /**
     * Presets tag 11, so run() only invokes the function.
     */
    constructor(function: Function0<*>) : this(function, 11)

    override fun run() {
        when (immutableTypeIndex) {
            0 -> {
                (callback as TextInputLayout).I.requestLayout()
            }
            1 -> {
                for (listener in (callback as FragmentManager).n as ArrayList<FragmentManager.OnBackStackChangedListener>) {
                    listener.javaClass
                }
            }
            2 -> {
                val fragment: DeviceFragment = callback as DeviceFragment
                // A posted runnable can run after the fragment is torn down. If any of the three
                // checks fails, the task ends with a warning and the buttons keep their previous
                // state.
                if (!fragment.w() || fragment.m0 == null || fragment.t().q().d == Lifecycle.State.DESTROYED) {
                    Log.w(
                        "DeviceFragment",
                        "updateBluetoothDeviceOrStatus: Fragment became invalid before Runnable executed. Skipping.",
                    )
                    return
                }

                val context = fragment.n()
                if (context == null) {
                    Log.w(
                        "DeviceFragment",
                        "updateBluetoothDeviceOrStatus: Context null inside Runnable. Skipping.",
                    )
                    return
                }

                Log.d("DeviceFragment", "Executing UI update logic on main thread.")
                // Counts missing permissions as 0, 1 or 2. For example, scan granted but connect
                // missing gives 1, and that number is formatted into the permissions string.
                val permissionsStillNeeded =
                    (if (!fragment.hasScanPermission()) 1 else 0) + (if (!fragment.hasConnectPermission()) 1 else 0)
                // Precedence is missing permissions, then Bluetooth disabled, then device
                // availability. The record button can only become visible in the last case, and
                // only when canRecord is true.
                if (permissionsStillNeeded > 0) {
                    fragment.btnDeviceName.text =
                        String.format(context.getString(R.string.bluetooth_permissions_needed), permissionsStillNeeded)
                    fragment.btnRecord.visibility = View.GONE
                } else if (!MonitorService.isBluetoothEnabled()) {
                    fragment.btnDeviceName.setText(R.string.bluetooth_disabled)
                    fragment.btnRecord.visibility = View.GONE
                } else {
                    val currentSelectedDevice = fragment.selectedDevice
                    // A selected device that is null or unavailable shows the searching text
                    // instead of a name.
                    if (currentSelectedDevice != null && currentSelectedDevice.getAvailable()) {
                        fragment.btnDeviceName.text = fragment.selectedDevice?.getName()
                        fragment.btnRecord.visibility = if (fragment.canRecord) View.VISIBLE else View.GONE
                    } else {
                        fragment.btnDeviceName.setText(R.string.bluetooth_searching)
                        fragment.btnRecord.visibility = View.GONE
                    }
                }
            }
            3 -> {
                ComponentDialog.b(callback as ComponentDialog)
            }
            4 -> {
                // Both events are driven by the counters stored on the owner.
                val processOwner = ProcessLifecycleOwner.N
                val processLifecycleOwner = callback as ProcessLifecycleOwner
                val resumedCount = processLifecycleOwner.G
                val registry = processLifecycleOwner.K
                // With resumedCount at zero, H is set before ON_PAUSE goes out, which then lets
                // the stop check below pass.
                if (resumedCount == 0) {
                    processLifecycleOwner.H = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                val startedCount = processLifecycleOwner.o
                // ON_STOP needs startedCount to be zero and H to be true, whether H was set just
                // above or by an earlier run, so a stop is never sent without a recorded pause.
                if (startedCount == 0 && processLifecycleOwner.H) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    processLifecycleOwner.I = true
                }
            }
            5 -> {
                val timerRepository = TimerRepository.instance
                // stop() is only called while the ringtone reports it is playing.
                with(callback as Ringtone) {
                    if (isPlaying) {
                        stop()
                    }
                }
            }
            6 -> {
                (callback as Toolbar).q()
            }
            7 -> {
                // A null job is skipped without error.
                val job = callback as Job?
                if (job != null) {
                    job.b(null)
                }
            }
            8 -> {
                val socketService = callback as SocketService

                SocketService.a(socketService)
            }
            9 -> {
                val core: ChartFragmentCore = callback as ChartFragment
                val period = Period.TICK

                core.dataSource.reset()
            }
            10 -> {
                val frag = callback as ChartFragmentCore
                Log.d("ChartFragmentCore", "startParallelWork()")
                // The Start command goes out only when no parallel work is running or finished, so
                // running this again after work has begun does nothing.
                if (frag.parallelWorkCallback.runningCount == 0 && frag.parallelWorkCallback.finishedCount == 0) {
                    frag.subChartList.b(ParallelWorkCommand.Start)
                }
            }
            11 -> {
                val mainScope = UtilsKt.MAIN_SCOPE
                (callback as Function0<*>).invoke()
            }
            12 -> {
                val period = DataSource.DEFAULT_PERIOD
                with(callback as RawDataProvider) {
                    dispatchEvent(DataProvider.Event.Update)
                }
            }
            13 -> {
                val period = DataSource.DEFAULT_PERIOD
                val rawDataProvider = callback as DataSource

                Log.d("DataSource", "heartRateDataStart - UI executed")

                rawDataProvider.compactSeries()

                Log.d("ChartFragmentCore", "onInstrumentChange")
            }
            14 -> {
                val renderWithThread = callback as RenderWithThread
                val tag2 = RenderWithThread.TAG

                // This is a poll loop. While lastRequest is non-negative and nothing is pending,
                // it signals completion (only when lastRequest > 0) and re-posts itself 500 ms
                // later. Otherwise it sets lastRequest to -1, signals once and stops. For example,
                // lastRequest 0 re-posts silently, 1200 completes and re-posts, and pending=true
                // ends the chain.
                if (renderWithThread.lastRequest >= 0L && !renderWithThread.pending) {
                    if (renderWithThread.lastRequest > 0L) {
                        val timeElapsed = (SystemClock.uptimeMillis() - renderWithThread.lastRequest) / 1000
                        renderWithThread.workCallback.onComplete()
                    }
                    // Re-posting depends on lastRequest still being non-negative after
                    // onComplete() returns.
                    if (renderWithThread.lastRequest >= 0L) {
                        renderWithThread.mainHandler.postDelayed(UiTaskRunnable(renderWithThread, 14), 500L)
                    }
                } else {
                    renderWithThread.lastRequest = -1L
                    renderWithThread.workCallback.onComplete()
                }
            }
            15 -> {
                RippleHostView.a(callback as RippleHostView)
            }
            16 -> {
                val contentCaptureManager = callback as AndroidContentCaptureManager

                // Runs only when f() returns true. A first pass compares current semantics text
                // with the copies in S, a second pass refreshes S from the current holder, and
                // then T is replaced with the new root.
                if (contentCaptureManager.f()) {
                    val androidComposeView = contentCaptureManager.o
                    androidComposeView.s(true)
                    contentCaptureManager.o(androidComposeView.semanticsOwner.a(), contentCaptureManager.T)
                    contentCaptureManager.n(androidComposeView.semanticsOwner.a(), contentCaptureManager.T)
                    val boundsHolder = contentCaptureManager.c()
                    val keysArr: IntArray = boundsHolder.b
                    val responseObserver: LongArray = boundsHolder.a
                    // Control words 0 through size−2 are visited. A 3-word array visits groups 0
                    // and 1, and an array with fewer than 2 words skips the pass.
                    val lastCmd: Int = responseObserver.size - 2
                    val oldNodes = contentCaptureManager.S
                    if (lastCmd >= 0) {
                        var i = 0
                        // Walk the hash map's control bytes group by group; a byte below 0x80 marks a filled slot
                        while (true) {
                            var response = responseObserver[i]
                            // A group whose word fails this mask test is skipped without looking
                            // at any of its slots.
                            if (((response.inv() shl 7) and response and -9187201950435737472L) != -9187201950435737472L) {
                                // When i < lastCmd, the difference is negative, its inverse is
                                // non-negative and the shift gives 0, so 8 slots are read. When i
                                // == lastCmd, the inverse of 0 is -1 and the shift gives 1, so
                                // only 7 slots are read.
                                val bitCount: Int = 8 - ((i - lastCmd).inv() ushr 31)
                                for (j in 0 until bitCount) {
                                    if ((response and 255L) < 128L) {
                                        // The slot index is group × 8 + slot, so group 2, slot 3
                                        // reads key 19.
                                        val layoutFormat = keysArr[(i shl 3) + j]
                                        val nodeObj = oldNodes.c(layoutFormat) as SemanticsNodeCopy?
                                        val itemState = boundsHolder.c(layoutFormat) as SemanticsNodeWithAdjustedBounds?
                                        val node = itemState?.a
                                        // A filled slot without a value or node fails hard instead
                                        // of being skipped.
                                        if (node == null) {
                                            InlineClassHelperKt.c("no value for specified key")
                                            throw NullPointerException()
                                        }
                                        val rect = node.d
                                        val virtualId = node.g
                                        // A node with no stored copy has every text property
                                        // reported, because there is nothing to compare it
                                        // against.
                                        if (nodeObj == null) {
                                            for (entry in rect) {
                                                val key = entry.key
                                                val textKey = SemanticsProperties.u
                                                if (key == textKey) {
                                                    val text = SemanticsConfigurationKt.a(rect, textKey) as List<*>?
                                                    val newText = if (text != null) CollectionsKt.z(text) as AnnotatedString? else null
                                                    // When the text list is absent, newText is null and
                                                    // the reported string is the literal "null".
                                                    val newTextStr = newText.toString()
                                                    // Reports go out only on API 29 or higher and only
                                                    // when H is non-null. An unknown virtualId throws.
                                                    if (Build.VERSION.SDK_INT >= 29) {
                                                        val compat = contentCaptureManager.H
                                                        if (compat != null) {
                                                            val id = compat.a(virtualId)
                                                            if (id == null) {
                                                                InlineClassHelperKt.c("Invalid content capture ID")
                                                                throw NullPointerException()
                                                            }
                                                            compat.c(id, newTextStr)
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            for (entry in rect) {
                                                val key = entry.key
                                                val textKey = SemanticsProperties.u
                                                if (key == textKey) {
                                                    val oldText = SemanticsConfigurationKt.a(nodeObj.a, textKey) as List<*>?
                                                    val oldTextStr = if (oldText != null) CollectionsKt.z(oldText) as AnnotatedString? else null
                                                    val newText = SemanticsConfigurationKt.a(rect, textKey) as List<*>?
                                                    val newTextStr = if (newText != null) CollectionsKt.z(newText) as AnnotatedString? else null
                                                    // Only a change in the text value is reported. Two
                                                    // null values count as equal and send nothing.
                                                    if (oldTextStr != newTextStr) {
                                                        val newTextValue = newTextStr.toString()
                                                        if (Build.VERSION.SDK_INT >= 29) {
                                                            val compat = contentCaptureManager.H
                                                            if (compat != null) {
                                                                val id = compat.a(virtualId)
                                                                if (id == null) {
                                                                    InlineClassHelperKt.c("Invalid content capture ID")
                                                                    throw NullPointerException()
                                                                }
                                                                compat.c(id, newTextValue)
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Shifts the next slot's control byte into the low 8 bits.
                                    response = response shr 8
                                }
                                // A group of 7 slots is the last one, so the walk ends here.
                                if (bitCount != 8) {
                                    break
                                }
                            }
                            if (i == lastCmd) {
                                break
                            }
                            i++
                        }
                    }
                    // The second pass rebuilds the comparison snapshot, so the next run diffs
                    // against the tree as it stands now.
                    oldNodes.d()
                    val newBoundsHolder = contentCaptureManager.c()
                    val newKeysArr: IntArray = newBoundsHolder.b
                    val newStates = newBoundsHolder.c
                    val newResponseObserver: LongArray = newBoundsHolder.a
                    val newLastCmd: Int = newResponseObserver.size - 2
                    if (newLastCmd >= 0) {
                        var i = 0
                        while (true) {
                            var cmd = newResponseObserver[i]
                            if (((cmd.inv() shl 7) and cmd and -9187201950435737472L) != -9187201950435737472L) {
                                val slotCount = 8 - ((i - newLastCmd).inv() ushr 31)
                                for (slot in 0 until slotCount) {
                                    if ((cmd and 255L) < 128L) {
                                        val index = (i shl 3) + slot
                                        val layoutFormat = newKeysArr[index]
                                        // A filled slot holding null throws at this non-null cast.
                                        val newState = newStates[index] as SemanticsNodeWithAdjustedBounds
                                        oldNodes.i(layoutFormat, SemanticsNodeCopy(newState.a, contentCaptureManager.c()))
                                    }
                                    cmd = cmd shr 8
                                }
                                if (slotCount != 8) break
                            }
                            if (i == newLastCmd) {
                                break
                            }
                            i++
                        }
                    }
                    // The stored root copy and the U flag are updated only after both passes
                    // finish.
                    contentCaptureManager.T = SemanticsNodeCopy(androidComposeView.semanticsOwner.a(), contentCaptureManager.c())
                    contentCaptureManager.U = false
                }
            }
            17 -> {
                val workInitializer = callback as WorkInitializer
                (workInitializer.d as SQLiteEventStore).y(InitializerCallback(workInitializer, 20))
            }
            18 -> {
                (callback as CarouselLayoutManager).o0()
            }
            19 -> {
                val androidComposeView = callback as AndroidComposeView
                // Y0 is cleared before the check, so it stays false even if the check throws. A
                // null S0 throws at !!, and actionMasked 10 is MotionEvent.ACTION_HOVER_EXIT.
                androidComposeView.Y0 = false
                val lastMotionEvent = androidComposeView.S0
                if (lastMotionEvent!!.actionMasked != 10) {
                    throw IllegalStateException("The ACTION_HOVER_EXIT event was not cleared.")
                }
                androidComposeView.G(lastMotionEvent)
            }
            else -> {
                // Each call sits inside its own trace section, and the finally blocks close the
                // section even if the call throws. J becomes false only after both calls return
                // normally.
                val androidComposeViewAccessibilityDelegateCompat = callback as AndroidComposeViewAccessibilityDelegateCompat

                val list = AndroidComposeViewAccessibilityDelegateCompat.N

                Trace.beginSection("measureAndLayout")
                try {
                    androidComposeViewAccessibilityDelegateCompat.d.s(true)
                } finally {
                    Trace.endSection()
                }

                Trace.beginSection("checkForSemanticsChanges")
                try {
                    androidComposeViewAccessibilityDelegateCompat.n()
                } finally {
                    Trace.endSection()
                }

                androidComposeViewAccessibilityDelegateCompat.J = false
            }
        }
    }
}
