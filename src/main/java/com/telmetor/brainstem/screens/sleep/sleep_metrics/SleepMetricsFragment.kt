/*
 * Shows the sleep metrics screen by inflating fragment_sleep_metrics and putting the
 * sleepMetricsPreview composable into the layout's ComposeView.
 */
package com.telmetor.brainstem.screens.sleep.sleep_metrics

import android.os.Bundle
import android.view.View

import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment

import com.telmetor.brainstem.R

class SleepMetricsFragment : Fragment(R.layout.fragment_sleep_metrics) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view passed here is the layout inflated from the constructor's layout id, so
        // compose_view can already be found.
        val composeView = view.findViewById<ComposeView>(R.id.compose_view)
        composeView.setContent(
            content = sleepMetricsPreview
        )
    }
}
