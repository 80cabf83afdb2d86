/*
 * Drains a DataSource's actionQueue when dirty is not above zero, running each polled task in
 * order. While dirty is positive, it leaves the queue untouched and only logs its size.
 */
package com.norvotor.chartfragment.data

import android.util.Log

class DelayedQueueProcessor(val dataSource: DataSource) : Runnable {

    override fun run() {
        val dirtyFlag = dataSource.dirty > 0
        val queue = dataSource.actionQueue
        if (!dirtyFlag) {
            if (queue.size > 0) {
                Log.d("DataSource", "Process Delayed size = ${queue.size}")
            }

            // Data not locked, process this action
            while (true) {
                val slot = queue.poll()
                // A null slot or a slot with a null task ends the loop, so any tasks queued behind
                // a task-less slot wait for a later run.
                slot?.task?.run() ?: break

                // Check now if nested data lock action added from slot contents
                if (dataSource.dirty > 0) {
                    Log.e("DataSource", "dataSource was locked in the middle of delayed data queue processing")
                }
            }

        } else {
            Log.d("DataSource", "Delay data processing, size = ${queue.size}")
        }
    }

}
