/*
 * Gives slot index a read-only view of the data source's shared time series. Every read looks up
 * the slot's agent, takes the series for that agent's period and returns the slot's entry from the
 * requested MultiPoint. Nothing is cached, so results always follow the current agent and series.
 * Writing size, serial or a point throws IllegalStateException.
 */
package com.norvotor.chartfragment.data

class RawDataProvider(override val dataSource: DataSource, override val index: Int) : AbsDataProvider() {
    private val dataSet = RawDataSet()

    override fun getDataSet(): DataSet {
        return dataSet
    }

    internal inner class RawDataSet : DataSet {
        /**
         * Lets code that holds only the data set reach its provider.
         */
        val provider: RawDataProvider get() = this@RawDataProvider

        override var size: Int
            get() {
                val slot = index
                val dataSource = dataSource
                val agent = dataSource.agents[slot]
                // With no agent in the slot there is no data and the size is 0. An agent without a
                // period throws.
                val ts = if (agent == null) {
                    null
                } else
                    agent.period?.run { dataSource.getTimeSeries(this) } ?: throw IllegalStateException("Period is not set")
                return if (ts != null) ts.points.size else 0
            }
            set(size) {
                throw IllegalStateException("RawDataSet is readonly for clients")
            }

        override var serial: Long
            get() {
                val slot = index
                val dataSource = dataSource
                val agent = dataSource.agents[slot]
                // serial is the size shifted left by 16 bits. For example, 3 points give 196608,
                // so the serial changes whenever the point count changes.
                return (size.toLong() shl 16)
            }
            set(serial) {
                throw IllegalStateException("Serial can't be set to RawDataSet")
            }

        override fun setPoint(point: Point?, n: Int) {
            throw IllegalStateException("RawDataSet is readonly for clients")
        }

        override fun getPoint(n: Int): Point? {
            var point: Point? = null
            val slot = index
            val dataSource = dataSource
            val agent = dataSource.agents[slot]
            val ts = if (agent == null) {
                null
            } else
                agent.period?.run { dataSource.getTimeSeries(this) } ?: throw IllegalStateException("Period is not set")
            if (ts != null) {
                // Returns null when the MultiPoint is missing, its pack is shorter than slot + 1,
                // or the pack holds null at slot.
                val p = ts.getMultiPoint(n)
                if (p != null) {
                    val points = p.points
                    if (slot < points!!.size) {
                        val pt = points[slot]
                        if (pt != null) point = pt
                    }
                }
            }
            return point
        }

        override fun pointFromEnd(i: Int): Point? {
            // Uses the same indexing as AnyDataSet.pointFromEnd, with i = 0 as the last point.
            // size is recomputed from the series on every read.
            return if (1 <= (size - i) && (size - i) <= size) {
                getPoint(size - i - 1)
            } else {
                null
            }
        }
    }
}
