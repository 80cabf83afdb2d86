package com.norvotor.chartfragment.data

/**
 * A source of one data set (one slot of a DataSource) that renders subscribe to.
 */
interface DataProvider {
    val dataSource: DataSource
    val index: Int
    fun getDataSet(): DataSet

    /** Receives the events a provider dispatches. */
    interface Subscriber {
        fun handleEvent(event: Event)
    }

    enum class Event { Update, UpdateLast, UpdateInstrument, Any, RenderRemover }
}
