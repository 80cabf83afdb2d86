package com.telmetor.brainstem.screens.rest

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.telmetor.brainstem.R
import com.telmetor.brainstem.screens.common.BaseFragmentWithChart
import com.telmetor.brainstem.services.ReflexService

class RestFragment : BaseFragmentWithChart(false) {
    private val tag = "RestFragment"
    private val screenName = "Rest"
    /**
     * With a count of 1 only position 0 is ever requested, so the RestQTFragment branch is not
     * reached.
     */
    private val tabCount: Int = 1

    // Fragment references (set during view pager initialization)
    private lateinit var heartRateFragment: RestHeartRateFragment

    override val deviceName: String
        get() = screenName

    private fun hasHeartRateFragment(): Boolean {
        if (!::heartRateFragment.isInitialized && isAdded) {
            childFragmentManager.fragments.filterIsInstance<RestHeartRateFragment>().firstOrNull()
                ?.let { heartRateFragment = it }
        }
        return ::heartRateFragment.isInitialized
    }

    /**
     * Adapter for ViewPager2, which creates fragments for each tab.
     * Handles initialization and references of child fragments.
     */
    inner class RestViewPagerAdapter(fragmentActivity: RestFragment) : FragmentStateAdapter(fragmentActivity) {
        override fun getItemCount(): Int = tabCount
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                // Set when the adapter calls createFragment. A page restored from saved state
                // skips this call, so later uses look it up among the child fragments.
                0 -> RestHeartRateFragment().also { heartRateFragment = it } // Store reference
                1 -> RestQTFragment()
                else -> throw IllegalStateException()
            }
        }
    }
    /**
     * Inflates the layout and sets up the ViewPager2 with the adapter and tab layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_rest, container, false)

        // Get references
        val tabLayout = view.findViewById<TabLayout>(R.id.tabLayout)
        val viewPager = view.findViewById<ViewPager2>(R.id.viewPager)

        // Set up ViewPager2 with adapter
        val adapter = RestViewPagerAdapter(this)
        viewPager.setAdapter(adapter)
        // Pages can then change only through the tab layout or code.
        viewPager.isUserInputEnabled = false // Swipe is disabled
        if (tabCount<=1) {
            // A single page needs no tab strip.
            tabLayout!!.visibility = View.GONE  // Hide entirely
        } else {
            tabLayout!!.visibility = View.VISIBLE  // Show when needed
        }

        // Connect TabLayout to ViewPager2
        TabLayoutMediator(tabLayout, viewPager) { _, _ -> }.attach()

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                Log.d("ViewPager2", "Page selected: $position")
                if (position==0) {
                    chartFragment?.redraw()
                }
                // The heart-rate view model is enabled only while the first page is shown.
                heartRateViewModel.setVisible(position==0)
            }
        })

        return view
    }

    override fun clearHeartRateData() {
        super.clearHeartRateData()
        Log.d(tag, "onBeforeRecording()")
        if (hasHeartRateFragment()) {
            Log.d(heartRateFragment.logTag, "onBeforeRecording()")
            val intent = Intent(heartRateFragment.requireContext(), ReflexService::class.java).apply {
                action = "START_REST_RECORDING"
            }
            // startService can throw, for example when background starts are restricted. The
            // failure is logged and shown in a toast instead of propagated.
            try {
                heartRateFragment.requireContext().startService(intent)
                Log.i(heartRateFragment.logTag, "RestRecording on Reflex Service was started")
            } catch (e: Exception) {
                Log.e(heartRateFragment.logTag, "Failed to start RestRecording on Reflex Service", e)
                Toast.makeText(heartRateFragment.requireContext(), "Could not start rest recording", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The stopped flag is set on every call, whether connected is true or false.
     */
    override fun setConnected(connected: Boolean) {
        super.setConnected(connected)
        Log.d(tag, "onAfterRecording(): connected=${connected}, notifications=${false}")
        if (hasHeartRateFragment()) {
            Log.d(heartRateFragment.logTag, "onAfterRecording(): stop rest recording")
            heartRateFragment.metricsViewModel.repository.stopped.set(true)
        }
    }
    class RestQTFragment : Fragment(R.layout.fragment_rest_qt) {
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        }
    }
}
