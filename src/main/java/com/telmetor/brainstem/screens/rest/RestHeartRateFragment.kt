/*
 * Builds the rest screen's heart-rate view. On view creation it takes the child chart fragment and
 * hands it to the parent RestFragment for setup and heart-rate subscription. It then fills two
 * Compose views: a progress overlay driven by the parent's heart-rate state, and a column of
 * stats, toggles and a metrics chart driven by this fragment's own metrics view model.
 */
package com.telmetor.brainstem.screens.rest

import android.os.Bundle
import android.view.View
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.telmetor.brainstem.R
import com.telmetor.brainstem.screens.common.composable.ChartProgressOverlay
import com.telmetor.brainstem.screens.common.composable.HeartRateRecStatScreen
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.ChartScreen
import com.telmetor.brainstem.screens.common.composable.setViewVisible
import com.telmetor.brainstem.screens.common.themes.BrainstemTheme
import com.norvotor.chartfragment.ChartFragment

class RestHeartRateFragment :
    Fragment(R.layout.fragment_rest_heart_rate)  {

    val logTag :String = "RestHeartRateFragment"

    /**
     * Both lateinit fields are set only in onViewCreated, so any read before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var chartFragment: ChartFragment
    lateinit var _parentFragment: RestFragment

    /**
     * Scoped to this fragment, so the factory lambda runs once, on first access.
     */
    val metricsViewModel: RestMetricsViewModel by viewModels {
        // initialise the shared repository before the factory is created
        RestMetricsRepository
        RestMetricsViewModelFactory()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // must be set up before any other call with chartFragment
        chartFragment =
            childFragmentManager.findFragmentById(R.id.chartSurfaceFragment) as ChartFragment

        // The cast throws if this fragment is not hosted inside a RestFragment.
        _parentFragment = parentFragment as RestFragment
        // The chart is initialised before heart-rate data is subscribed to it.
        _parentFragment.initChart(chartFragment, false)
        _parentFragment.refreshChartOnPoint = true
        _parentFragment.subscribeToHeartRate(chartFragment, false)

        val hrChartOverlay = view.findViewById<ComposeView>(R.id.hrChartOverlay)
        hrChartOverlay.setContent {
            // collectAsState recomposes on each uiState emission, so visibility and overlay follow
            // every change of awaitingHR.
            val state = _parentFragment.heartRateViewModel.uiState.collectAsState()
            hrChartOverlay.setViewVisible(state.value.awaitingHR)
            ChartProgressOverlay( state.value.awaitingHR )
        }

        val heartRateRecStat = view.findViewById<ComposeView>(R.id.heartRateRecStat)
        heartRateRecStat.setContent {
            BrainstemTheme {
                val modifier = Modifier.padding(0.dp)
                Column (modifier = modifier) {
                    HeartRateRecStatScreen(_parentFragment.heartRateViewModel)
                    DailyBaselineToggleScreen(metricsViewModel)
                    MetricToggleGroup(metricsViewModel)
                    ChartScreen(metricsViewModel)
                }
            }
        }
    }
}
