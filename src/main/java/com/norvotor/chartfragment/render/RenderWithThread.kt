package com.norvotor.chartfragment.render

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import com.norvotor.chartfragment.data.AnyDataSet
import com.norvotor.chartfragment.data.DataSet
import com.norvotor.chartfragment.data.NullDataSet
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.types.CalcState
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.ParallelWorkCallback
import com.norvotor.chartfragment.types.PrepContext
import worker.WorkMessageCallback

/**
 * Base class for Renders that may need to do a preparatory calculation in a separate thread before drawing.
 */
abstract class RenderWithThread(modelKey: String) : Render(modelKey) {

    /**
     * This flag is volatile because messages run on both the worker looper and the main looper,
     * and a write on one thread must be visible on the other.
     */
    @Volatile
    protected var pending = false

    protected var calcState: CalcState = CalcState.None

    /** Output dataset of this calculation. */
    protected var dataSet: DataSet = NullDataSet.EMPTY

    /** Callback for background worker-thread results. */
    var workCallback: ParallelWorkCallback = ParallelWorkCallback()

    protected val workHandler: Handler
    protected val mainHandler: Handler

    /** Last async request (-1 until one is made). */
    protected var lastRequest: Long = -1L

    override fun prepare( prepContext: PrepContext) {
        Log.d("RenderWithWorkThread", "Renderwith... calcState = " + calcState)
    }

    /** Returns the Point at the requested index, or at the last index when no selection is in effect. */
    fun getPoint(drawContext: DrawContext): Point? {
        var index = drawContext.requestedIndex
        // A negative requested index means no selection is in effect.
        if (index < 0) index = drawContext.lastIndex

        return renderData.getPoint(index)
    }

    /** Copies the input data set into this render's output data set. */
    open fun calculate() { dataSet = AnyDataSet(inputDataSet) }

    companion object {
        /**
         * One HandlerThread is shared by every render instance. It is started once, when the
         * companion object is first initialized.
         */
        val workerThread = HandlerThread( "WorkerThread").apply { start() }
    }

    init {
        val msgCallback = WorkMessageCallback(this)
        // Both handlers share one callback, so messages from either looper reach the same
        // WorkMessageCallback for this render.
        workHandler = Handler(workerThread.looper, msgCallback)
        mainHandler = Handler(Looper.getMainLooper(), msgCallback)
    }
}
