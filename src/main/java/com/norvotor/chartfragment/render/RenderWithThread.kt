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
    var pending = false

    var calcState: CalcState = CalcState.None

    /** Published output that prepare and draw read. */
    var dataSet: DataSet = NullDataSet.EMPTY

    /** Output of the calculation in progress; published by CopyCalculated. */
    var calcDataSet: DataSet = NullDataSet.EMPTY

    override val outputDataSet: DataSet get() = dataSet

    /** Callback for background worker-thread results. */
    var workCallback: ParallelWorkCallback = ParallelWorkCallback()

    val workHandler: Handler
    val mainHandler: Handler

    /** Last async request (-1 until one is made). */
    var lastRequest: Long = -1L

    override fun prepare( prepContext: PrepContext) {
        Log.d("RenderWithWorkThread", "Renderwith... calcState = " + calcState)
    }

    /** Returns the Point at the requested index, or at the last index when no selection is in effect. */
    fun getPoint(drawContext: DrawContext): Point? {
        var index = drawContext.requestedIndex
        // A negative requested index means no selection is in effect.
        if (index < 0) index = drawContext.lastIndex

        return dataSet.getPoint(index)
    }

    /** Copies the input data set into the calculation output. */
    open fun calculate() { calcDataSet = AnyDataSet(inputDataSet) }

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
