package actions

import android.util.Log
import com.norvotor.chartfragment.ChartFragmentCore
import com.norvotor.chartfragment.data.DataProvider
import com.norvotor.chartfragment.data.DataSource
import com.norvotor.chartfragment.data.RawDataProvider
import com.norvotor.chartfragment.render.RenderWithThread
import com.norvotor.chartfragment.types.ParallelWorkCommand

/**
 * Chart work posted to the main thread. kind selects what runs on target:
 * 9 resets the data source of a ChartFragmentCore, 10 starts its parallel works,
 * 12 sends Update from a RawDataProvider, 13 compacts a DataSource,
 * 14 checks the progress of a RenderWithThread's calculation every 500 ms.
 */
class ProviderTask(val target: Any, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            9 -> (target as ChartFragmentCore).dataSource.reset()
            10 -> {
                val frag = target as ChartFragmentCore
                Log.d("ChartFragmentCore", "startParallelWork()")
                // Starts only when nothing is running and nothing waits to be published.
                if (frag.parallelJobCallback.runningCount == 0 && frag.parallelJobCallback.finishedCount == 0) {
                    frag.subChartList.dispatchParallelWork(ParallelWorkCommand.UpdateDrawnDataset)
                }
            }
            12 -> (target as RawDataProvider).dispatchEvent(DataProvider.Event.Update)
            13 -> {
                Log.d("DataSource", "heartRateDataStart - UI executed")
                (target as DataSource).compactSeries()
            }
            14 -> {
                val render = target as RenderWithThread
                // While the calculation runs, every tick redraws and posts the next check; a
                // pending result or a finished calculation ends the checks with a last redraw.
                if (render.lastRequest >= 0L && !render.pending) {
                    if (render.lastRequest > 0L) render.workCallback.onComplete()
                    render.mainHandler.postDelayed(ProviderTask(render, 14), 500L)
                } else {
                    render.lastRequest = -1L
                    render.workCallback.onComplete()
                }
            }
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
    }
}
