/*
 * Drives the chart fragment end to end under Robolectric: it opens the realtime screen, imports
 * 200 heart-rate points, appends more and sends synthetic touch events to the chart view. Before
 * asserting, each step settles the loopers, because a point is queued on main, calculated on the
 * render's worker thread and published back on main. Bitmaps are compared frame to frame to prove
 * a gesture changed the picture. Config fields such as revStart, barCount and level show how far
 * it went.
 */
package com.norvotor.chartfragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import com.norvotor.chartfragment.render.RenderWithThread
import com.norvotor.chartfragment.types.Period
import com.telmetor.brainstem.R
import com.telmetor.brainstem.common.model.HeartRatePoint
import com.telmetor.brainstem.runLooper
import com.telmetor.brainstem.screens.common.BaseFragmentWithChart
import com.telmetor.brainstem.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.util.Date

/**
 * Native graphics draws real pixels into the bitmaps, and the fixed screen size keeps pixel
 * positions and the scale factor the same on every run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class ChartFragmentTest {
    /** Idles main, worker and main loopers, as a point travels: queue, calculation, publication. */
    private fun settle() {
        runLooper(300)
        shadowOf(RenderWithThread.workerThread.looper).idle()
        runLooper(300)
    }

    /**
     * Searches depth first through child fragment managers, because the chart sits inside the
     * screen fragment under the nav host; gives null when there is none.
     */
    private fun FragmentManager.chart(): ChartFragment? = fragments.firstNotNullOfOrNull {
        it as? ChartFragment ?: it.childFragmentManager.chart()
    }

    /**
     * Needs a laid-out view: a zero width or height makes createBitmap throw.
     */
    private fun ChartView.frame(): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

    private fun ChartView.touch(action: Int, vararg xs: Float, y: Float = height / 2f) {
        val t = SystemClock.uptimeMillis()
        val props = xs.indices.map { MotionEvent.PointerProperties().apply { id = it } }.toTypedArray()
        val coords = xs.map { x -> MotionEvent.PointerCoords().apply { this.x = x; this.y = y } }.toTypedArray()
        dispatchTouchEvent(MotionEvent.obtain(t, t, action, xs.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    private val t0 = 1_700_000_000_000L

    /** Realtime with 200 imported points. */
    private fun openRealtime(): Pair<BaseFragmentWithChart, ChartFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.realtime)
        runLooper(500)
        val screen = host.childFragmentManager.primaryNavigationFragment as BaseFragmentWithChart
        // it % 30 makes the rates cycle through 60..89, e.g. point 29 is 89 and point 30 is 60
        // again.
        screen.applyImportedHeartRateData((0 until 200).map { HeartRatePoint(Date(t0 + it * 1000L), (60 + it % 30).toShort()) })
        settle()
        return screen to activity.supportFragmentManager.chart()!!
    }

    @Test
    fun realtimeChartDrawsHeartRateAndFollowsScrollZoomAndDoubleTap() {
        val (screen, chart) = openRealtime()
        val config = chart.getConfig().chartConfig
        config.showLegend = true; config.showGrid = true
        // One second after the last imported point at 199 s, so it becomes point 200.
        screen.appendChartPoint(HeartRatePoint(Date(t0 + 200_000L), 95))
        settle()
        assertEquals(201, chart.dataSource.getTimeSeries(Period.TICK).points.size)
        assertEquals(201, config.totalCount)
        val subChart = chart.subChartList.subCharts[0]
        val render = subChart.renders[0] as RenderWithThread
        assertEquals(95.0, render.dataSet.getPoint(200)?.primaryValue()!!, 0.0)

        val view = (chart.view as ViewGroup).getChildAt(0) as ChartView
        repeat(2) { view.frame() } // a frame sizes the value scale for the next one: it settles in two
        val first = view.frame()
        val minMax = subChart.prepContext.minMax
        // The imported data span 60..89 and the appended point is 95, so the scale's range must
        // cover both ends.
        assertTrue("${minMax.minY}..${minMax.maxY}", minMax.minY <= 60.0 && minMax.maxY >= 95.0)
        val labels = subChart.valueScale.labelCalc.value.labelCache
        assertTrue("grid lines ${labels.size}", labels.size >= 2)
        val legend = render.getLegendChunks(subChart.drawContext, false)[0].text
        assertTrue(legend, legend.contains("95"))
        val pixels = IntArray(view.width * view.height).also { first.getPixels(it, 0, view.width, 0, 0, view.width, view.height) }
        assertTrue(pixels.count { it == render.getLineColor() } > 500)
        // An unchanged chart redraws identically, so the inequality checks below can only pass
        // when a gesture moved the view.
        assertTrue(view.frame().sameAs(first))

        fun gesture(vararg steps: Pair<Int, FloatArray>): Bitmap {
            steps.forEach { (action, xs) -> view.touch(action, *xs) }
            runLooper(400)
            return view.frame()
        }
        val down = MotionEvent.ACTION_DOWN to floatArrayOf(150f)
        val up = MotionEvent.ACTION_UP to floatArrayOf(150f)
        // Two taps at the same x form a double tap.
        val zoomed = gesture(down, up, down, up) // double tap: the newest 60 points
        assertEquals(listOf(0, 60), listOf(config.revStart, config.barCount))
        assertFalse(zoomed.sameAs(first))
        fun drag(x: Float) = gesture(down, MotionEvent.ACTION_MOVE to floatArrayOf(x), MotionEvent.ACTION_UP to floatArrayOf(x))
        // Dragging ten times scaleFactor plus one pixel scrolls back exactly 10 points, so each
        // scaleFactor pixels is one point.
        val scrolled = drag(150f + 10 * config.scaleFactor + 1)
        assertEquals(10, config.revStart)
        assertFalse(scrolled.sameAs(zoomed))
        drag(5000f)
        assertEquals(-3, config.offset) // the window stops 3 points before the first
        drag(-5000f)
        assertEquals(0, config.revStart) // and at the newest point
        // Pointer down and up for pointer index 1, with the index shifted into the action's upper
        // bits.
        val pd = MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        val pu = MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        // The second finger goes down at a, moves to b and lifts before the first; copyOf(1) keeps
        // only the first finger's x.
        fun pinch(a: FloatArray, b: FloatArray) = gesture(MotionEvent.ACTION_DOWN to a.copyOf(1), pd to a,
            MotionEvent.ACTION_MOVE to a, MotionEvent.ACTION_MOVE to b, pu to b, MotionEvent.ACTION_UP to b.copyOf(1))
        // Fingers going from 300 to 100 px apart shrink the span threefold, so 60 bars become 180.
        val wide = pinch(floatArrayOf(100f, 400f), floatArrayOf(200f, 300f))
        assertEquals(180, config.barCount)
        assertFalse(wide.sameAs(scrolled))
        // Going from 300 to 20 px apart is fifteenfold, so 180 × 15 = 2700 bars are asked for, yet
        // 200 is expected.
        pinch(floatArrayOf(100f, 400f), floatArrayOf(190f, 210f))
        assertEquals(200, config.barCount) // zooming out stops at the data
        pinch(floatArrayOf(190f, 210f), floatArrayOf(100f, 400f))
        assertEquals(60, config.barCount) // zooming in stops at 60 points
    }

    @Test
    fun newPointsAreFollowedAndTheValueScaleTakesTapsAndBorderDrags() {
        val (screen, chart) = openRealtime()
        val config = chart.getConfig().chartConfig
        val view = (chart.view as ViewGroup).getChildAt(0) as ChartView
        val subCharts = chart.subChartList.subCharts
        // A second sub chart of weight 1 gives the first one a bottom border to drag; needsLayout
        // makes the next frames lay out both.
        subCharts.add(SubChart(chart, 1f))
        chart.subChartList.needsLayout = true
        repeat(2) { view.frame() }
        // Appends a 70 bpm point i seconds after t0, settles the loopers and draws one frame.
        fun point(i: Int) { screen.appendChartPoint(HeartRatePoint(Date(t0 + i * 1000L), 70)); settle(); view.frame() }
        point(200)
        assertEquals(listOf(0, 201), listOf(config.revStart, subCharts[0].prepContext.totalCount)) // at the newest point
        fun gesture(y: Float, vararg steps: Pair<Int, Float>) { steps.forEach { (a, x) -> view.touch(a, x, y = y) }; runLooper(400); view.frame() }
        // Moves the view back from the newest point; the resulting revStart is read afterwards
        // rather than asserted.
        val x = 160f + 5 * config.scaleFactor
        gesture(view.height / 2f, MotionEvent.ACTION_DOWN to 150f, MotionEvent.ACTION_MOVE to x, MotionEvent.ACTION_UP to x)
        val back = config.revStart
        point(201)
        assertEquals(back + 1, config.revStart) // a scrolled-back view stays put
        config.showStopLine = true
        val strip = view.width - config.rightPadding / 2
        val tap = arrayOf(MotionEvent.ACTION_DOWN to strip, MotionEvent.ACTION_MOVE to strip, MotionEvent.ACTION_UP to strip)
        // Tapping the scale at y 100 sets level to 100; the same tap again clears it to NaN.
        gesture(100f, *tap)
        assertEquals(100f, config.level)
        gesture(100f, *tap)
        assertTrue(config.level.isNaN())
        val border = subCharts[0].bottom
        // A down on the first sub chart's bottom edge in the scale strip, then a move 40 px lower
        // with no up, shifts weight from the second sub chart to the first.
        gesture(border, MotionEvent.ACTION_DOWN to strip, MotionEvent.ACTION_MOVE to strip)
        view.touch(MotionEvent.ACTION_MOVE, strip, y = border + 40)
        assertTrue("${subCharts[0].weight}", subCharts[0].weight > 1.05f && subCharts[1].weight < 0.95f)
    }
}
