/*
 * Shows the sleep screen as three tab pages in a ViewPager2 that change only through the tabs,
 * because swiping is off. On each page change the chart is redrawn when page 0 is selected, and
 * heartRateViewModel is told whether page 0 is showing. clearHeartRateData starts sleep recording
 * in ReflexService after the base class has run. Every setConnected call sets
 * SleepRepository.recordingStopped to true.
 */
package com.telmetor.brainstem.screens.sleep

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
import com.telmetor.brainstem.screens.sleep.hypnogram.SleepHypnoFragment
import com.telmetor.brainstem.screens.sleep.sleep_metrics.SleepMetricsFragment
import com.telmetor.brainstem.screens.sleep.sleep_rhythms.SleepRhythmsFragment
import com.telmetor.brainstem.services.ReflexService
import tabs.TabLabelStrategy

class SleepFragment : BaseFragmentWithChart(ecgEnabled = false) {

    override val deviceName: String = "Sleep"
    /**
     * Must match the branches of createFragment, which throws for any other position.
     */
    private val pageCount = 3

    private val tag = "SleepFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_sleep, container, false)

        // get tabLayout reference from XML
        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
        val viewPager = view.findViewById<ViewPager2>(R.id.view_pager)

        // Passing the fragment makes the pages child fragments, tied to this fragment's lifecycle
        // rather than the activity's.
        val adapter = ViewPagerAdapter(this)
        viewPager.adapter = adapter
        // disable swiping between pages
        viewPager.isUserInputEnabled = false

        // attach must come after the adapter is set, since TabLayoutMediator throws when the
        // ViewPager2 has none.
        TabLayoutMediator(tabLayout, viewPager, TabLabelStrategy(0)).attach()

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                android.util.Log.d("ViewPager2", "Page selected: $position")
                if (position == 0) {
                    chartFragment?.redraw()
                }
                // As on the realtime screen: the rhythm plot waits while the chart page is shown.
                heartRateViewModel.setVisible(position == 0)
            }
        })
        return view
    }

    override fun clearHeartRateData() {
        super.clearHeartRateData()
        Log.d(tag, "onBeforeRecording()")

        // The intent names ReflexService by class, and the action string is the only extra data it
        // carries.
        val serviceIntent = Intent(requireActivity(), ReflexService::class.java).apply {
            action = "START_SLEEP_RECORDING"
        }

        // startService can throw, for example when the app is in the background. The failure is
        // logged and shown in a toast.
        try {
            requireActivity().startService(serviceIntent)
            Log.d(tag, "Sleep on Reflex Service was started")
        } catch (e: Exception) {
            Log.e(tag, "Failed to start Sleep on Reflex Service", e)
            Toast.makeText(requireActivity(), "Could not start sleep recording", Toast.LENGTH_LONG).show()
        }
    }

    override fun setConnected(connected: Boolean) {
        super.setConnected(connected)
        // Set on every call, whether connected is true or false, after the base class has handled
        // it.
        SleepRepository.recordingStopped.set(true)

    }
    /**
     * Inner so it can read pageCount. Positions 0 to 2 create a new page instance each time the
     * adapter asks for one.
     */
    inner class ViewPagerAdapter(fragmentActivity: SleepFragment) : FragmentStateAdapter(fragmentActivity) {
        override fun getItemCount() = pageCount
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> SleepHypnoFragment()
                1 -> SleepMetricsFragment()
                2 -> SleepRhythmsFragment()
                else -> throw IllegalStateException()
            }
        }
    }

}
