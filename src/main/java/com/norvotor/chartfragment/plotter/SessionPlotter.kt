/*
 * Fills up to three background bands behind a plot, one per session slot. prepare clears the three
 * paths and session records, then reads the visible points. It turns every active session into a
 * rectangle in its matching path and adds the session's top and bottom to minMax. draw maps each
 * path into screenPath and fills it with the colour at the same index of sessionsCfg. paths,
 * sessions and sessionsCfg are used in parallel by index, so sessionsCfg needs at least three
 * entries.
 */
package com.norvotor.chartfragment.plotter

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext
import kotlin.math.abs

/**
 * session bands are assumed to be data-based time frames to be de-emphasized
 * in the background of a plot.
 */
class SessionPlotter : Plotter {

    open class SessionCfg(startSeconds:Int, endSeconds:Int, val color: Int)

    open class Config(val enabled: Boolean, val sessionsCfg: Array<SessionCfg>)
        : Plotter.Config(typeId = 1) {
        /**
         * The default has three enabled slots in half-transparent red, green and blue. Times are
         * in seconds, and the last two end at or past midnight (16 to 0 and 21 to 5 hours).
         */
        constructor(): this (
            enabled = true,
            arrayOf(
                SessionCfg(8 * 3600, 16 * 3600, Color.argb(0x7F, 0xFF, 0, 0)),
                SessionCfg(16* 3600, 0, Color.argb(0x7F, 0, 0xFF, 0)),
                SessionCfg(21 * 3600, 5 * 3600, Color.argb(0x7F, 0, 0, 0xFF))
            )
        )
    }

    private val paths = arrayOf(Path(), Path(), Path())
    /**
     * Serves as the mapping target, so the prepared paths stay in data coordinates across draws.
     */
    private val screenPath = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val sessions = arrayOf(ActiveSession(), ActiveSession(), ActiveSession())

    override fun draw(drawContext: DrawContext, plotConfig: Plotter.Config) {
        if (drawContext.drawPass != plotConfig.typeId ) return
        if (plotConfig is Config) {
            if (plotConfig.enabled) {
                val canvas = drawContext.canvas
                for (index in paths.indices) {
                    val path = paths[index]
                    paint.style = Paint.Style.FILL_AND_STROKE
                    // Maps the prepared path into screen coordinates in a separate path.
                    path.transform(drawContext.matrix, screenPath)
                    paint.color = plotConfig.sessionsCfg[index].color
                    canvas.drawPath(screenPath, paint)
                }
            }
        }
    }

    override fun prepare(prepContext: PrepContext, plotConfig: Plotter.Config) {
        if (plotConfig !is Config) return
        if(!plotConfig.enabled) return

        val dataSet = prepContext.dataSet ?: return

        for (path in paths) {
            path.reset()
        }
        // Setting NaN clears each record before the visible points are read.
        for (sess in sessions) {
            sess.startIndex = Float.NaN
            sess.endIndex = Float.NaN
            sess.top = Float.NaN
            sess.bottom = Float.NaN
        }


        for (i in prepContext.visibleCount until prepContext.totalCount) {
            dataSet.getPoint(i)
        }

        // update the paths based on the collected sessions
        for (sessIndex in sessions.indices) {
            val sess = sessions[sessIndex]
            if (sess.isActive()) {
                val path = paths[sessIndex]
                val minMax = prepContext.minMax
                val indexStart = prepContext.visibleCount
                val indexEnd = prepContext.totalCount - 1
                if (sess.isActive()) {
                    // Widens a band by half a slot when it touches the first or last visible
                    // index; for example, startIndex 40 with visibleCount 40 starts at 39.5. The
                    // 0.001 margin tolerates float error.
                    val startAdjust = if (abs(sess.startIndex - indexStart) < 0.001) 0.5f else 0.0f
                    val endAdjust= if (abs(sess.endIndex - indexEnd) < 0.001) 0.5f else 0.0f
                    path.addRect(
                        sess.startIndex - startAdjust,
                        sess.top,
                        sess.endIndex + endAdjust,
                        sess.bottom,
                        Path.Direction.CW
                    )
                    // Passes NaN for x, supplying only the band's top and bottom values.
                    minMax.includePoint(Double.NaN, sess.top.toDouble())
                    minMax.includePoint(Double.NaN, sess.bottom.toDouble())
                }
                // Clears the record after its rectangle has been added.
                sess.startIndex = Float.NaN
                sess.endIndex = Float.NaN
                sess.top = Float.NaN
                sess.bottom = Float.NaN
            }
        }
    }
}
