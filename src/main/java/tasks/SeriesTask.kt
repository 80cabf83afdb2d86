package tasks

import android.util.Log
import com.norvotor.chartfragment.ChartFragmentCore
import com.norvotor.chartfragment.data.DataSource

/**
 * Adds queued points to the main time series of a DataSource on the main thread, then notifies
 * the renders. kind 9 adds one TickPointWithDate, 10 a list of them, 11 puts a
 * Point2ValuesWithDate into slot 0 at its date.
 */
class SeriesTask(val kind: Int, val source: DataSource, val entry: Any) : Runnable {

    override fun run() {
        Log.d("DataSource", "heartRateDataSetter - UI executed")
        val series = source.getTimeSeries(source.period)
        var pointAdded = false
        when (kind) {
            9 -> {
                val item = entry as ChartFragmentCore.TickPointWithDate
                series.putPoint(item.date, item.point)
                pointAdded = series.pointAdded
            }
            10 -> for (item in entry as List<*>) {
                item as ChartFragmentCore.TickPointWithDate
                series.putPoint(item.date, item.point)
                pointAdded = pointAdded || series.pointAdded
            }
            11 -> {
                val item = entry as ChartFragmentCore.Point2ValuesWithDate
                val index = series.getOrAddIndex(item.date)
                if (index >= 0 && index < series.points.size) {
                    val multiPoint = series.points[index]
                    if (multiPoint.points.isEmpty()) multiPoint.points = multiPoint.points.copyOf(1)
                    multiPoint.points[0] = item.point
                }
                pointAdded = series.pointAdded
            }
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
        val config = source.config
        series.trim(config.maxRawPoints, config.keepRawPoints)
        source.onDataReady(pointAdded)
    }
}
