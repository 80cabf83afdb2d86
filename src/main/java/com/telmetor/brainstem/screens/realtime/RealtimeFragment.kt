/*
 * Shows a real-time recording screen with two tabs: a heart-rate chart with stats and zones, and
 * an ECG rhythm view with a rhythm plot. Both tab fragments cast their parentFragment to
 * RealtimeFragment and read its inherited heartRateViewModel, ecgViewModel and chart helpers, so
 * they must be hosted by this fragment's pager. Selecting a tab redraws the chart on the first tab
 * and tells heartRateViewModel whether that tab is visible. Clearing heart-rate data starts
 * ReflexService in real-time mode, and any connection change sets the repository's stop flag.
 */
package com.telmetor.brainstem.screens.realtime

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.telmetor.brainstem.R
import com.telmetor.brainstem.screens.common.BaseFragmentWithChart
import com.telmetor.brainstem.screens.common.composable.ChartProgressOverlay
import com.telmetor.brainstem.screens.common.composable.RhythmPlot
import com.telmetor.brainstem.screens.common.composable.TitleWithButton
import com.telmetor.brainstem.screens.common.composable.HeartRateRecStatScreen
import com.telmetor.brainstem.screens.common.composable.setViewVisible
import com.telmetor.brainstem.screens.common.themes.BrainstemTheme
import com.telmetor.brainstem.screens.realtime.rhythm.ECGChart
import com.telmetor.brainstem.services.ReflexService
import com.norvotor.chartfragment.ChartFragment

class RealtimeFragment : BaseFragmentWithChart(ecgEnabled = true) {

    /**
     * A getter reads device on each access, so the value does not depend on the order in which
     * this class's property initializers run.
     */
    override val deviceName: String
        get() = device
    override val logTag = "RealtimeFragment"

    //Current device name
    private val device = "Realtime"

    //Page Count
    private val pageCount = 2

    // RealTimeViewModel shared with the real-time Fragment
    private val realTimeViewModel: RealTimeViewModel by viewModels {
        // Created lazily on first access through the factory and scoped to this fragment, so the
        // same instance persists while the fragment is alive.
        RealTimeViewModelFactory()
    }

    /**
     * The stop flag is set whether connected is true or false, after the base class has handled
     * the change.
     */
    override fun setConnected(connected: Boolean) {
        super.setConnected(connected)

        // Force ECG auto-stop
        realTimeViewModel.repository.stopRequested.set(true)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment returns this view and the framework attaches
        // it to the container.
        val view = inflater.inflate(R.layout.frag_realtime, container, false)

        // Set up TabLayout and ViewPager2
        val tabLayout: TabLayout = view.findViewById(R.id.realtime_tab_layout)
        val viewPager: ViewPager2 = view.findViewById(R.id.realtime_view_pager)

        // Create the adapter for ViewPager2
        val pagerAdapter = RealtimeViewPagerAdapter(this)
        viewPager.adapter = pagerAdapter
        // Swiping is disabled, so pages change only when a tab is tapped.
        viewPager.isUserInputEnabled = false

        // Configure tab labels using TabLayoutMediator
        val tabTitles = listOf("Heart Rate", "Heart Rhythm")
        // tabTitles must have an entry for each of the pageCount positions, or the lookup throws;
        // attach() is what fills the tabs from the adapter.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()

        // Add listener to auto-plot desired chart for tabs that only have 1 available
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                Log.d("ViewPager2", "Page selected: $position")

                //Trigger new graph if it's the first tab
                if (position == 0) {
                    // Uses the chart reference inherited from the base class, and does nothing
                    // while it is null.
                    chartFragment?.redraw()
                }

                //Update heartRateViewModel page position for backgrounding computations
                heartRateViewModel.setVisible(position == 0)
            }
        })

        return view
    }

    /**
     * Sends an intent whose action string selects real-time recording in ReflexService.
     */
    private fun startRealTimeReflexService() {
        Log.d(logTag, "onBeforeRecording()")

        // Start the ReflexService in RealTime mode
        val intent = Intent(requireContext(), ReflexService::class.java).apply {
            action = "START_REALTIME_RECORDING"
        }
        // A failure to start the service is logged and shown to the user in a toast.
        try {
            // On recent Android versions startService can throw when the app is in the background,
            // which is why the call is wrapped.
            requireContext().startService(intent)
            Log.i(logTag, "RealTime on Reflex Service was started")
        } catch (e: Exception) {
            Log.e(
                logTag,
                "Failed to start RealTime on Reflex Service", e
            )
            Toast.makeText(
                requireContext(),
                "Could not start real-time recording",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * The base data is cleared first, and then the service starts, so every clear also requests a
     * new real-time recording.
     */
    override fun clearHeartRateData() {
        super.clearHeartRateData()

        // start Reflex service
        startRealTimeReflexService()
    }

    /**
     * Adapter for ViewPager2 to provide fragments for each tab
     */
    inner class RealtimeViewPagerAdapter(fragmentActivity: RealtimeFragment) :
        FragmentStateAdapter(fragmentActivity) {

        /**
         * Must agree with the positions handled in createFragment and with the number of tab
         * titles.
         */
        override fun getItemCount(): Int = pageCount

        /**
         * Position 0 gives the heart-rate page and 1 the rhythm page; any other value throws,
         * which cannot happen while getItemCount returns 2.
         */
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> RealtimeHeartRateFragment()
                1 -> RealtimeHeartRhythmFragment()
                else -> throw IllegalStateException()
            }
        }
    }

    /**
     * A nested class, not an inner one, so it reaches the host only through parentFragment, and
     * that cast fails if any other fragment hosts it.
     */
    class RealtimeHeartRateFragment : Fragment(R.layout.frag_suprealtime) {
        private var chartFragment: ChartFragment? = null

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

            // Get chart fragment
            chartFragment = childFragmentManager
                .findFragmentById(R.id.chart_fragment) as ChartFragment?

            val parent = parentFragment as RealtimeFragment
            // The chart is initialised before the heart-rate subscription that feeds it; a null
            // chart reference is passed through unchecked.
            parent.initChart(chartFragment, false)
            parent.subscribeToHeartRate(chartFragment, false)

            val composeView = view.findViewById<ComposeView>(R.id.compose_spinner)
            composeView.setContent {
                // collectAsState recomposes this content whenever uiState emits, so the spinner
                // view is shown or hidden with awaitingHR on each update.
                val uiState by parent.heartRateViewModel.uiState.collectAsState()
                composeView.setViewVisible(uiState.awaitingHR)
                ChartProgressOverlay(uiState.awaitingHR)
            }

            //load calculations
            val statsView = view.findViewById<ComposeView>(R.id.compose_stats)
            statsView.setContent {
                BrainstemTheme {
                    Column(
                        modifier = Modifier
                            .padding(vertical = 0.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Both the stats screen and the zones display read the parent's shared
                        // heartRateViewModel, so they show the same session as the chart.
                        HeartRateRecStatScreen(viewModel = parent.heartRateViewModel)

                        //Adds heart rate zones display view
                        HeartRateZonesDisplay(parent.heartRateViewModel)
                    }
                }
            }
        }
    }

    /**
     * Like the heart-rate page, it relies on being hosted by RealtimeFragment for the cast below.
     */
    class RealtimeHeartRhythmFragment : Fragment(R.layout.realtime_rhythm) {
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            val parent = parentFragment as RealtimeFragment

            val composeView = view.findViewById<ComposeView>(R.id.compose_ecg_chart)

            // Get the ECG ViewModel
            val ecgViewModel = parent.ecgViewModel

            // Trigger the observables for ECG Samples
            parent.subscribeToEcgSamples()

            composeView.setContent {

                // Reading uiStateECG.value inside the content ties recomposition to each ECG state
                // update.
                val uiStateECG = ecgViewModel.uiState.collectAsState()

                BrainstemTheme {
                        Column(
                            modifier = Modifier
                                .padding(vertical = 0.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {

                            TitleWithButton("Heart Rhythm", false)
                            Spacer(modifier = Modifier.size(4.dp))
                            // points supplies the plotted samples, and awaiting switches the chart
                            // to its loading state.
                            ECGChart(
                                data = uiStateECG.value.points,
                                loading = uiStateECG.value.awaiting
                            )
                            Spacer(modifier = Modifier.size(8.dp))

                            TitleWithButton("Rhythm Plot", false)
                            // The rhythm plot is fed by the heart-rate view model, not the ECG
                            // one.
                            RhythmPlot(parent.heartRateViewModel)
                        }
                    }
            }
        }
    }
}
