package com.norvotor.chartfragment.plotter

import android.graphics.Paint
import android.graphics.Path

abstract class BandPlotter : Plotter
{
    // Config block for a band plotter
    abstract class Config(typeId: Int) : Plotter.Config(typeId)
    {
        /**
         * valueIds passed to valueAt for the upper and lower edge.
         */
        var upIndex = 0     // valueId used from points
        var downIndex = 0   // same for other band
        var fillColor = 0
    }

    companion object
    {
        // NaN values and a null path add nothing. The first valid point starts the path and later
        // points extend it, so a NaN gap is bridged by one straight line.
        fun addSegment(y: Double, x: Int, path: Path?) {
            if (!y.isNaN() && path != null) {
                if (path.isEmpty) {
                    path.moveTo(x.toFloat(), y.toFloat())
                } else {
                    path.lineTo(x.toFloat(), y.toFloat())
                }
            }
        }
    }

    // Paint used for drawing segments
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    // Path used for plotting the band area
    val path = Path()
}
