/*
 * Shows the hypnogram tab of the sleep screen: a heart-rate chart that is handed to the parent
 * SleepFragment to set up and feed, a cardiovascular-variability chart, and a Compose section with
 * statistics, the hypnogram and an export/import dialog. The CVV chart and the progress overlays
 * read SleepAnalysisRepository.state, so they follow whatever analysis is currently running or
 * finished. The CVV collection job is started in onViewCreated, cancelled in onPause and restarted
 * in onResume. Importing runs in steps: the picked file is parsed on IO, handed to the parent for
 * display, then analysed on Default with the repository's calculating flag raised, which in turn
 * resets the CVV chart and shows the spinners. The code assumes the parent fragment is a
 * SleepFragment and casts to it without a check.
 */
package com.telmetor.brainstem.screens.sleep.hypnogram

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.telmetor.brainstem.R
import com.telmetor.brainstem.common.algo.toRrIntervalMap
import com.telmetor.brainstem.common.showToastSafely
import com.telmetor.brainstem.screens.common.MessageDispatcher
import com.telmetor.brainstem.screens.common.composable.ChartProgressOverlay
import com.telmetor.brainstem.screens.common.composable.ReflexHorizontalDivider
import com.telmetor.brainstem.screens.common.composable.TitleWithButton
import com.telmetor.brainstem.screens.common.composable.HeartRateRecStatScreen
import com.telmetor.brainstem.screens.common.composable.setViewVisible
import com.telmetor.brainstem.screens.common.themes.BrainstemTheme
import com.telmetor.brainstem.screens.common.themes.CustomThemeDark
import com.telmetor.brainstem.screens.common.themes.CustomThemeLight
import com.telmetor.brainstem.screens.sleep.SleepAnalysisRepository
import com.telmetor.brainstem.screens.sleep.SleepDataExportException
import com.telmetor.brainstem.screens.sleep.SleepDataExportUtils
import com.telmetor.brainstem.screens.sleep.SleepDataImportUtils
import com.telmetor.brainstem.screens.sleep.SleepFragment
import com.telmetor.brainstem.screens.sleep.SleepRepositoryUtils
import com.norvotor.chartfragment.ChartFragment
import com.norvotor.chartfragment.ChartFragmentCore
import com.norvotor.chartfragment.Dict
import com.norvotor.chartfragment.configs.ChartConfig
import com.norvotor.chartfragment.configs.ConfigProvider
import com.norvotor.chartfragment.configs.RenderCalcConfigMap
import com.norvotor.chartfragment.configs.RenderPlotDarkConfigsMap
import com.norvotor.chartfragment.configs.RenderPlotLightConfigsMap
import com.norvotor.chartfragment.data.TickPoint
import com.norvotor.chartfragment.render.Render
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The layout must contain ChartFragment children with ids chart_sleep_hr and chart_sleep_cvv, plus
 * the ComposeViews and text view looked up in onViewCreated, or the casts and lookups there fail.
 */
class SleepHypnoFragment : Fragment(R.layout.sleep_hypno_fragment) {

    private val logTag = "SleepHypnoFragment"
    /**
     * The date header uses this format when startTime falls in a year other than the current one,
     * and dateFormatNoYear otherwise; both use the device's default locale.
     */
    private val dateFormatWithYear by lazy { SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.getDefault()) }
    private val dateFormatNoYear by lazy { SimpleDateFormat("MMM dd HH:mm:ss", Locale.getDefault()) }

    /**
     * Both chart references are null until onViewCreated finds the child fragments and are not
     * cleared afterwards.
     */
    private var hrChart: ChartFragment? = null
    private var cvvChart: ChartFragment? = null

    /**
     * Handle to the repository collection that feeds the CVV chart; onPause cancels it and
     * onResume starts a new one when it is null or cancelled.
     */
    private var cvvJob: Job? = null

    // Picks a file to import and hands it over to the import pipeline
    private val importLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uri = result.data?.data
            // A cancelled picker, or a result with no data URI, does nothing.
            if (result.resultCode == Activity.RESULT_OK && uri != null) {
                // Launched in the fragment's lifecycleScope, not the view's, so the import is tied
                // to the fragment's lifetime rather than to its view.
                lifecycleScope.launch {
                    importFromFile(uri)
                }
            }
        }

    /**
     * On the first resume the job started in onViewCreated is still active, so no second collector
     * is started; after a pause the cancelled job is replaced.
     */
    override fun onResume() {
        super.onResume()
        val job = cvvJob
        if (job == null || job.isCancelled) {
            subscribeToCvvData()
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancelling makes isCancelled true, which is the condition onResume checks before
        // resubscribing.
        cvvJob?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // These casts throw if either child fragment is missing or is not a ChartFragment.
        hrChart = childFragmentManager.findFragmentById(R.id.chart_sleep_hr) as ChartFragment
        cvvChart = childFragmentManager.findFragmentById(R.id.chart_sleep_cvv) as ChartFragment

        // Forward attached chart to SleepFragment
        val sleepFragment = parentFragment as SleepFragment
        // The HR chart is set up and fed by the parent; the false argument is passed to both
        // calls.
        sleepFragment.initChart(hrChart!!, false)
        sleepFragment.subscribeToHeartRate(hrChart!!, false)

        // Set up the CVV chart
        val fragment = cvvChart
        if (fragment != null) {
            // The same chartConfig instance is given to the provider and then changed below, and
            // the title is later set through configProvider.chartConfig.
            val chartConfig = ChartConfig(
                lightTheme = CustomThemeLight(),
                darkTheme = CustomThemeDark(),
            )
            fragment.configProvider = ConfigProvider(
                chartConfig = chartConfig,
                lightPlotConfig = RenderPlotLightConfigsMap(),
                darkPlotConfig = RenderPlotDarkConfigsMap(),
                calcRenderConfig = RenderCalcConfigMap(),
            )
            // Dict.isDebug is a global switch in the chart library, set here from the app's debug
            // resource.
            Dict.isDebug = resources.getBoolean(R.bool.debug)
            // Scroll, zoom, crosshair and period selector are all turned off, so the CVV chart is
            // a fixed, non-interactive view whose range is set by resetRange.
            chartConfig.isScrollable = false
            chartConfig.isZoomable = false
            chartConfig.showCrosshair = false
            chartConfig.showPeriodSelector = false
            // One sub-chart is requested before the instrument, title and render thread are
            // applied, and redraw at the end draws with all of them in place.
            fragment.resetSubCharts(1)
            fragment.refreshThrottled()

            fragment.reloadInstrument("CardiovascularVariability")
            fragment.configProvider!!.chartConfig.title = "Cardiovascular Variability"
            val renderThread = Render.create("ForestChart")
            fragment.addRenderThread(renderThread)
            fragment.redraw()
        }
        // Subscribe to CVV data updates
        subscribeToCvvData()

        // Get the date text view
        val dateTextView = view.findViewById<TextView>(R.id.text_date)

        // Setup compose composables
        val composeView = view.findViewById<ComposeView>(R.id.chart_hypno)
        // The composition collects two flows, so it recomposes whenever the sleep analysis state
        // or the heart-rate UI state emits.
        composeView.setContent {
            BrainstemTheme {
                // Export/Import dialog visibility state
                var showExportDialog by remember { mutableStateOf(false) }

                // Button that opens the export/import dialog
                val projButton = view.findViewById<ImageButton>(R.id.butt_proj)
                // The click listener is set again on each recomposition; it only flips the
                // remembered dialog flag.
                projButton.setOnClickListener { showExportDialog = true }

                // Collect Sleep analysis data
                val sleepDataState = SleepAnalysisRepository.state.collectAsState().value

                // Update date display
                val heartRateData = sleepFragment.heartRateViewModel.uiState.collectAsState().value
                // Date.year counts from 1900, but both sides use that same basis, so the
                // comparison holds; for example a start time in the current year shows as "Mar 05
                // 23:14:00" and one from an earlier year adds ", 2023"-style year text.
                val date = heartRateData.startTime
                val formattedDate = if (date != null) {
                    val dateToFormat = date
                    val currentYear = Date().year
                    val targetYear = dateToFormat.year
                    (if (currentYear == targetYear) {
                        dateFormatNoYear.format(dateToFormat)
                    } else {
                        dateFormatWithYear.format(dateToFormat)
                    })

                } else {
                    ""
                }
                // The TextView is written as a side effect of composition; with no startTime it is
                // set to an empty string.
                dateTextView.text = formattedDate

                Column(
                    modifier = Modifier
                        .background(Color.Black)
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    HeartRateRecStatScreen(
                        viewModel = sleepFragment.heartRateViewModel,
                    )
                    ReflexHorizontalDivider()
                    TitleWithButton(
                        title = "Hypnogram",
                    )
                    HypnogramLegend()
                    // The hypnogram data is null until an analysis result exists; isCalculating
                    // lets the chart show that an analysis is still running.
                    HypnogramChart(
                        data = sleepDataState.sleepAnalysisData?.hypnogramData,
                        analyzing = sleepDataState.isCalculating,
                    )
                    ReflexHorizontalDivider(16.0f)
                    // CVV chart section
                    TitleWithButton(
                        title = "Cardiovascular Variability, k\u00b7ms\u00b2",
                        fontSize = 18.sp,
                    )
                }

                // Export/Import dialog
                ImportExportDataDialog(
                    showDialog = showExportDialog,
                    onDismiss = { showExportDialog = false },
                    onIosExport = {
                        lifecycleScope.launch {
                            // Each export follows the same order: toast on the main thread, write
                            // the file into cacheDir on IO, then share it back on the main thread.
                            try {
                                showToastSafely(requireContext(), "Preparing iOS format export...")

                                val file = withContext(Dispatchers.IO) {
                                    SleepDataExportUtils.exportToIosFormat(requireContext().cacheDir)
                                }

                                SleepDataExportUtils.shareFile(requireContext(), file, "Sleep Data (iOS Format)")

                            } catch (e: SleepDataExportException) {
                                // SleepDataExportException messages reach the user directly; any
                                // other exception is logged and replaced by a generic message.
                                MessageDispatcher.showError("Export Error", e.message ?: "Failed to export iOS format")
                            } catch (e: Exception) {
                                Log.e(logTag, "exportToIosFormat: Unexpected error", e)
                                MessageDispatcher.showError("Export Error", "Unexpected error during export")
                            }
                        }
                    },
                    onAndroidExport = {
                        lifecycleScope.launch {
                            // Same flow as the iOS export, but with the Android format writer and
                            // share title.
                            try {
                                showToastSafely(requireContext(), "Preparing Android format export...")

                                val file = withContext(Dispatchers.IO) {
                                    SleepDataExportUtils.exportToAndroidFormat(requireContext().cacheDir)
                                }

                                SleepDataExportUtils.shareFile(requireContext(), file, "Sleep Data (Android Format)")

                            } catch (e: SleepDataExportException) {
                                MessageDispatcher.showError("Export Error", e.message ?: "Failed to export Android format")
                            } catch (e: Exception) {
                                Log.e(logTag, "exportToAndroidFormat: Unexpected error", e)
                                MessageDispatcher.showError("Export Error", "Unexpected error during export")
                            }
                        }
                    },
                    onRrIntervalsExport = {
                        lifecycleScope.launch {
                            // Same flow, but writing only the RR intervals.
                            try {
                                showToastSafely(requireContext(), "Preparing RR intervals export...")

                                val file = withContext(Dispatchers.IO) {
                                    SleepDataExportUtils.exportPureRRIntervals(requireContext().cacheDir)
                                }

                                SleepDataExportUtils.shareFile(requireContext(), file, "Sleep Data (RR Intervals)")

                            } catch (e: SleepDataExportException) {
                                MessageDispatcher.showError("Export Error", e.message ?: "Failed to export RR intervals")
                            } catch (e: Exception) {
                                Log.e(logTag, "exportPureRRIntervals: Unexpected error", e)
                                MessageDispatcher.showError("Export Error", "Unexpected error during export")
                            }
                        }
                    },
                    onImport = {
                        // Let the user pick a file to import
                        val intent = Intent(Intent.ACTION_GET_CONTENT)
                        intent.type = "*/*"
                        intent.putExtra(
                            Intent.EXTRA_MIME_TYPES,
                            arrayOf("application/zip", "text/plain", "application/octet-stream"),
                        )
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        importLauncher.launch(intent)
                    },
                )
            }
        }

        // Chart HR progress spinner
        val hrChartOverlay = view.findViewById<ComposeView>(R.id.chart_hr_progress)
        // The overlay's view visibility and the composable's visible flag both follow awaitingHR,
        // so the spinner and its host view appear and disappear together.
        hrChartOverlay.setContent {
            val hrState by sleepFragment.heartRateViewModel.uiState.collectAsState()
            hrChartOverlay.setViewVisible(hrState.awaitingHR)
            ChartProgressOverlay(visible = hrState.awaitingHR)
        }

        // CVV data spinner
        val cvvComposeView = view.findViewById<ComposeView>(R.id.chart_cvv_progress)
        // The CVV spinner is shown exactly while the repository reports an analysis in progress,
        // the same condition that resets the CVV chart.
        cvvComposeView.setContent {
            val dataState = SleepAnalysisRepository.state.collectAsState().value
            cvvComposeView.setViewVisible(dataState.isCalculating)
            ChartProgressOverlay(visible = dataState.isCalculating)
        }
    }

    /**
     * The isActive check stops a second collector when onViewCreated and onResume both call this
     * while a job is running.
     */
    private fun subscribeToCvvData() {
        if (cvvJob?.isActive == true) return // Already subscribed

        // Without the CVV chart nothing can be drawn, so the subscription is skipped with a
        // warning.
        val chartFragment = cvvChart ?: run {
            Log.w(logTag, "subscribeToCvvData: cvvChart is null")
            return
        }
        // Collection runs on Default in the view lifecycle scope, so it also stops when the view
        // is destroyed; every chart call that needs the UI thread switches to Main.
        cvvJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            SleepAnalysisRepository.state.collect { state ->
                val cardiovascularDataPoints = state.sleepAnalysisData?.cardiovascularData
                Log.d(logTag, "CVV state update: data=${cardiovascularDataPoints?.dataPoints?.size ?: 0} points, calculating=${state.isCalculating}")

                // Each new calculation refreshes the data source first, so the full result set
                // enqueued later does not stack onto the previous run's points.
                if (state.isCalculating) {
                    // Reset chart when new calculation starts
                    withContext(Dispatchers.Main) {
                        chartFragment.refreshDataSource()
                        Log.d(logTag, "CVV chart reset - calculation in progress")
                    }
                } else if (cardiovascularDataPoints == null) {
                    // Clear chart when no data
                    withContext(Dispatchers.Main) {
                        chartFragment.refreshDataSource()
                        Log.d(logTag, "CVV chart cleared - no data")
                    }
                } else {
                    // Update chart with new complete set of data
                    val validDataPoints = cardiovascularDataPoints.dataPoints
                        .filter { !it.vlf.isNaN() }
                        .map { point ->
                            ChartFragmentCore.TickPointWithDate(
                                date = Date(point.startTime),
                                point = TickPoint().apply {
                                    // Divide VLF value by 1000 to show it in k·ms²
                                    value = point.vlf.div(1000.0)
                                },
                            )
                        }
                    if (validDataPoints.isNotEmpty()) {
                        // The whole set is enqueued at once; resetRange runs 200 ms later on Main
                        // so the range is set after the enqueued points, and that delayed call
                        // uses the fragment scope, so cancelling cvvJob does not cancel it.
                        chartFragment.dataSource.enqueueMultiPoints(validDataPoints)
                        lifecycleScope.launch(Dispatchers.Main) {
                            delay(200)
                            chartFragment.resetRange()
                        }
                        Log.d(logTag, "CVV chart updated with ${validDataPoints.size} VLF points")
                    } else {
                        Log.d(logTag, "CVV No valid VLF data points to display")
                    }
                }
            }
        }
    }

    /**
     * Import sleep data from external file and inject it into the sleep analysis
     */
    suspend fun importFromFile(uri: Uri) {
        // Parse and analysis errors are both caught at the end of this method, so a caller such as
        // the picker callback never sees an exception from it.
        try {
            // Step 1: Parse imported file on background thread
            val importedHeartRatePoints = withContext(Dispatchers.IO) {
                SleepDataImportUtils.importFileData(requireContext(), uri)
            }

            // An empty parse result stops here, before the parent chart or the repository is
            // touched.
            if (importedHeartRatePoints.isEmpty()) {
                MessageDispatcher.showError("Import Error", "No valid heart rate data found in imported file")
                return
            }

            // Step 2: Log a summary of the imported data
            val totalRRIntervals = importedHeartRatePoints.sumOf { it.rrInts?.size ?: 0 }
            // Duration is measured from the first to the last entry in list order; for example
            // points 7.5 hours apart give 27,000,000 ms / 3,600,000 = 7.50 hours.
            val firstPointDate = importedHeartRatePoints.first().date
            val lastPointDate = importedHeartRatePoints.last().date
            val durationHours = (lastPointDate.time - firstPointDate.time) / (1000.0 * 60 * 60)

            Log.d(logTag, "importFromFile: Successfully imported ${importedHeartRatePoints.size} heart rate points")
            Log.d(logTag, "importFromFile: Total RR intervals: $totalRRIntervals")
            Log.d(logTag, "importFromFile: Time range: $firstPointDate to $lastPointDate")
            Log.d(logTag, "importFromFile: Duration: ${"%.2f".format(durationHours)} hours")

            // Step 3: Inject imported data into SleepFragment for visualization
            val sleepFragment = parentFragment as SleepFragment
            // The parent shows the imported points in the HR chart before analysis begins, so the
            // chart updates even while the analysis is still running.
            sleepFragment.applyImportedHeartRateData(importedHeartRatePoints)
            Log.i(logTag, "importFromFile: Heart rate data injected into chart for visualization")

            // Step 4: Analyze the imported data
            withContext(Dispatchers.Default) {
                val startAnalysisTime = System.currentTimeMillis()
                Log.d("SleepRepository", "injectImportedData: Starting analysis of ${importedHeartRatePoints.size} imported heart rate points")
                if (importedHeartRatePoints.isEmpty()) {
                    Log.w("SleepRepository", "injectImportedData: No heart rate points provided")
                    MessageDispatcher.postError("Import Error", "No valid heart rate data found in imported file")
                } else {
                    // Raising the flag makes the CVV collector refresh its chart and shows the CVV
                    // spinner; the finally block lowers it even if processing throws.
                    SleepAnalysisRepository.setCalculating(true)
                    try {
                        // The heart-rate points are converted to a map of RR intervals keyed by
                        // time, which is what the shared processing routine takes.
                        val timeSeries = toRrIntervalMap(importedHeartRatePoints)
                        Log.d("SleepRepository", "injectImportedData: Converted to ${timeSeries.keys.size} time series points")
                        SleepRepositoryUtils.processHeartRateData(timeSeries, false, "injectImportedData", null)
                    } catch (e: Exception) {
                        Log.e("SleepRepository", "injectImportedData: Error during imported data analysis", e)
                        // postError is used here because this block runs on Default; errors are
                        // reported and not rethrown, so control continues to the success toast.
                        MessageDispatcher.postError("Import Error", "Failed to analyze imported sleep data: ${e.message}")
                    } finally {
                        SleepAnalysisRepository.setCalculating(false)
                    }
                }
                // The measured time covers conversion and processing, including the failure path.
                val analysisTime = System.currentTimeMillis() - startAnalysisTime
                Log.i(logTag, "importFromFile: Heart rate data injected into SleepRepository for analysis (took $analysisTime ms)")
            }

            // Back on the caller's context after withContext returns, so the toast is shown from
            // the original coroutine.
            showToastSafely(requireContext(), "Sleep data imported successfully")

        } catch (e: SleepDataExportException) {
            // Import parsing can throw SleepDataExportException, whose message is shown as is;
            // other errors get a generic message after logging.
            MessageDispatcher.showError("Import Error", e.message ?: "Failed to import file")
        } catch (e: Exception) {
            Log.e(logTag, "importFromFile: Unexpected error", e)
            MessageDispatcher.showError("Import Error", "Unexpected error during import")
        }
    }
}
