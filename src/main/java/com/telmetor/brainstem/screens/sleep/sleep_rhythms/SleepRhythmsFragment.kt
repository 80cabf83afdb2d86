/*
 * Shows the sleep rhythms screen by hosting Compose content inside the fragment's XML layout. When
 * the view is created, it looks up the parent SleepFragment and the ComposeView, then sets content
 * that collects SleepAnalysisRepository.state. The rhythm bar chart and the rhythm plot therefore
 * recompose on every new analysis value. The bar chart gets the whole analysis. The plot gets the
 * parent's heartRateViewModel, and the analysis isCalculating flag as its loading state.
 */
package com.telmetor.brainstem.screens.sleep.sleep_rhythms

import android.os.Bundle
import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import com.telmetor.brainstem.R
import com.telmetor.brainstem.screens.common.composable.ReflexHorizontalDivider
import com.telmetor.brainstem.screens.common.composable.RhythmPlot
import com.telmetor.brainstem.screens.common.composable.TitleWithButton
import com.telmetor.brainstem.screens.common.themes.BrainstemTheme
import com.telmetor.brainstem.screens.sleep.SleepAnalysisRepository
import com.telmetor.brainstem.screens.sleep.SleepFragment

class SleepRhythmsFragment : Fragment(R.layout.screen_sleep_rhythms) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This cast throws if the fragment has no parent or its parent is not a SleepFragment, so
        // this screen must only be nested inside one.
        val parentFragment = parentFragment as SleepFragment

        val sleepRhythmsScreenView = view.findViewById<ComposeView>(R.id.sleep_rhythms_screen_view)

        sleepRhythmsScreenView.apply {
            setContent {
                BrainstemTheme {
                    // collectAsState is called here with no initial value, so state must be a
                    // StateFlow, whose current value is shown first. Reading .value below
                    // subscribes this content to later emissions.
                    val sleepAnalysis = SleepAnalysisRepository.state.collectAsState()

                    // verticalScroll lets the stacked sections scroll when their height exceeds
                    // the screen.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                            .padding(vertical = 0.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        TitleWithButton(title = "Rhythms")
                        Spacer(modifier = Modifier.padding(vertical = 8.dp))
                        RhythmBarChart(Modifier, sleepAnalysis.value)

                        ReflexHorizontalDivider(16f)

                        TitleWithButton(title = "Rhythm Plot", false)
                        // The plot's loading indicator follows the shared analysis state, not the
                        // view model's own data.
                        RhythmPlot(parentFragment.heartRateViewModel, loading = sleepAnalysis.value.isCalculating)
                    }
                }
            }
        }
    }

}
