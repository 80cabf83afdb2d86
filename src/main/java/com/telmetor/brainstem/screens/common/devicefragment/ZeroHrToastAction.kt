/*
 * Shows a "Zero HR" toast through showToastSafely from a coroutine in the fragment's lifecycle
 * scope, so the coroutine is cancelled once that lifecycle ends.
 */
package com.telmetor.brainstem.screens.common.devicefragment

import androidx.lifecycle.lifecycleScope
import com.telmetor.brainstem.common.showToastSafely
import kotlinx.coroutines.launch

internal class ZeroHrToastAction(
    private val df: DeviceFragment
) : () -> Unit {
    override fun invoke() {
        df.lifecycleScope.launch {
            showToastSafely(df.requireContext(), "Zero HR", 0)
        }
    }
}
