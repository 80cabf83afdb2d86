package tabs

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Tab labels by page position; kind 0 is the sleep screen (hypnogram, metrics, rhythms pages).
 */
class TabLabelStrategy(private val kind: Int) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = when (kind) {
            0 -> listOf("Hypnogram", "Metrics", "Rhythms").getOrNull(position)
            else -> null
        }
    }
}
