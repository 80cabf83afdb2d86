/*
 * Hosts the posture change screen: it inflates a layout holding a chart fragment and two Compose
 * views, connects the heart-rate chart through the base class helpers, and hosts a timer and a
 * daily/monthly chart in those views. Before the timer is shown, onViewCreated seeds its state
 * from the newest chart point. Two base-class hooks carry the recording flow: clearHeartRateData
 * sends a START_POSTURE_CHANGE intent to ReflexService, and setConnected raises the timer
 * repository's shared stop flag.
 */
package com.telmetor.brainstem.screens.posturechange

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.viewModels
import com.telmetor.brainstem.R
import com.telmetor.brainstem.screens.common.BaseFragmentWithChart
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPoint1
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.IDataPoint
import com.telmetor.brainstem.screens.common.themes.BrainstemTheme
import com.telmetor.brainstem.services.ReflexService
import com.norvotor.chartfragment.ChartFragment
import kotlinx.coroutines.flow.update

class PostureChangeFragment : BaseFragmentWithChart(false)
{
    /**
     * The getter reads screenName on each access, so deviceName always matches the screen's name.
     */
    override val deviceName: String
        get() = screenName

    private val tag = "PostureChangeFragment"
    private val screenName = "PostureChange"

    /**
     * Assigned only in onViewCreated, so reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var heartRateChart: ChartFragment

    /**
     * ChartRepository and TimerRepository are singleton objects, so their state outlives this
     * fragment's view models.
     */
    private val pcViewModel: ChartViewModel by viewModels {
        ChartViewModelFactory()
    }
    
    /**
     * Both view models are scoped to this fragment, and each factory runs only on the first access
     * to its property.
     */
    private val timerViewModel: TimerViewModel by viewModels {
        TimerViewModelFactory()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_posture_change, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Initialize chart fragment
        heartRateChart = childFragmentManager.findFragmentById(R.id.chart_fragment_4, ) as ChartFragment
        
        // Initialize chart
        initChart(heartRateChart, false)
        // Called after initChart, so the subscription feeds a chart that is already set up.
        subscribeToHeartRate(heartRateChart, false)
        refreshChartOnPoint = true
        
        // Initialize timer: reset the timer display, starting from the latest chart point's time
        val latestPoint: IDataPoint? = pcViewModel.state.value.dailyPoints.lastOrNull()
        // lastOrNull gives null for an empty list, and the type check fails for null or for any
        // other IDataPoint type, so in those cases the timer state is left unchanged.
        if (latestPoint is DataPoint1) {
            val date = latestPoint.date
            val timerRepository = timerViewModel.repository
            timerRepository.mutableUiState.update {
                // update applies this copy to the current state value. The arguments are
                // positional, so each string goes to whichever field sits at that position in the
                // state class; the first is the point's time in the repository's timestampFormat.
                it.copy(timerRepository.timestampFormat.format(date.time), "0:00", "3:00", "0:00", "")
            }
        }
        
        // Set up timer display
        val timerComposeView = view.findViewById<ComposeView>(R.id.timer_compose_view)
        // Zero padding keeps the timer flush with the view's edges.
        timerComposeView.setContent {
            BrainstemTheme {
                Column(
                    modifier = Modifier.padding(0.dp)
                ) {
                    TimerDisplayScreen(viewModel = timerViewModel)
                }
            }
        }

        // Set up Daily/Monthly chart
        val chartComposeView = view.findViewById<ComposeView>(R.id.chart_daily_monthly_compose_view)
        chartComposeView.setContent {
            BrainstemTheme {
                Column(
                    modifier = Modifier.padding(0.dp)
                ) {
                    // Both composables get the same pcViewModel, so the toggle and the chart read
                    // one state.
                    DailyMonthlyToggleScreen(viewModel = pcViewModel)
                    ChartScreen(viewModel = pcViewModel)
                }
            }
        }
    }

    /**
     * The base behaviour runs first, then the service start is requested.
     */
    override fun clearHeartRateData() {
        super.clearHeartRateData()
        Log.d(tag, "onBeforeRecording()")
        
        // Start PostureChange on Reflex Service
        val intent = Intent(requireContext(), ReflexService::class.java).apply {
            // The intent carries only this action string and no extras.
            action = "START_POSTURE_CHANGE"
        }
        // startService can throw, for example when the app is not allowed to start services. The
        // failure is logged and shown in a toast.
        try {
            requireContext().startService(intent)
            Log.i(tag, "PostureChange on Reflex Service was started")
        } catch (e: Exception) {
            Log.e(tag, "Failed to start PostureChange on Reflex Service", e)
            Toast.makeText(requireContext(), "Could not start posture change recording", Toast.LENGTH_LONG).show()
        }
    }

    override fun setConnected(connected: Boolean) {
        // The base class handles the connection change before the stop flag is set.
        super.setConnected(connected)
        Log.d(tag, "onAfterRecording(): connected=$connected, notifications=false")
        Log.d(tag, "onAfterRecording(): stop posture change exercise")
        // Only sets the shared stop flag; nothing is stopped directly here. It is set whatever the
        // connected value is.
        timerViewModel.repository.stopRequested.set(true)
    }

}
