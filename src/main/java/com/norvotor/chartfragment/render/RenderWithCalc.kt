package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.data.AnyDataSet
import com.norvotor.chartfragment.data.DataSet
import com.norvotor.chartfragment.data.NullDataSet
import com.norvotor.chartfragment.data.Point

/**
 * This is a "middle level" base class for Renders that perform some sort of numerical calculation.
 */
abstract class RenderWithCalc(modelKey: String) : RenderWithThread(modelKey) {

    final override fun getPlaceholderLegend(compact: Boolean, radix: Int, minMask: Int): String {
        return "TODO: N/A"
    }

    /**
     * Work happens only when needsCalc is set, and the flag is cleared at the end, so repeat calls
     * do nothing until something sets it again.
     */
    override fun calculate() {
        if (needsCalc) {
            resetCalc()

            val inputSet = inputDataSet
            val inCount = inputDataSet.size

            // Have our calcDataSet ready with correct size...
            if (calcDataSet == NullDataSet.EMPTY) calcDataSet = AnyDataSet(null)

            // The output is sized to the input count plus getLookback(). For example, offset 2
            // and 100 inputs give 102 slots, of which the base calcPoints fills only the first
            // 100.
            val outCount = getLookback() + inCount
            calcDataSet.size = outCount

            // The output takes the input's serial, so it matches the input it was computed from.
            calcDataSet.serial = inputDataSet.serial

            // .. then calculate the data points
            if (inCount > 0) calcPoints(inputSet, calcDataSet, inCount)

            needsCalc = false
        }
    }

    /** Calculates the first inCount points of inputSet into outSet; a missing input point leaves a null output point. */
    open fun calcPoints(inputSet: DataSet, outSet: DataSet?, inCount: Int) {

        // Calculate each new line in sequence...
        for (i in 0 until inCount) {
            val inDataPoint = inputSet.getPoint(i)

            val outDatapoint = if (inDataPoint != null) {
                // An existing output point is reused and overwritten in place, so recalculation
                // does not reallocate. A new point of the subclass type is created only when the
                // slot is empty.
                val dataPoint = outSet?.getPoint(i) ?: createPoint()
                // A CalcConfig must be set here; the !! throws if none is found for modelKey.
                calcPoint(inDataPoint, dataPoint, calcConfig!!.adapter)
                dataPoint
            } else {
                null
            }

            outSet?.setPoint(outDatapoint, i)
        }
    }

    /** This is for convenience so that subclass doesn't need to handle type check of Config object. */
    open val calcConfig: Render.CalcConfig?
        get() = configProvider?.calcRenderConfig?.getConfig(modelKey)

    /** Called to do any per-calculation initializations, such as clearing rolling sums and past data. */
    abstract fun resetCalc()

    /** This is used to create one Point object instance of the appropriate class of output dataset to this Model. */
    abstract fun createPoint(): Point

    /** This must perform the data calculation on an individual Point
     * @param inPoint This is the original raw input [Point] to calculate.
     * @param outPoint This is the [Point] instance in the output dataset that is being created. */
    abstract fun calcPoint(inPoint: Point, outPoint: Point, adapter: Adapter): Point
}
