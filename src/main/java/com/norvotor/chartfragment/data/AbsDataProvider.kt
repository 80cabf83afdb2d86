/*
 * Base class for data providers that hold weak references to their subscribers and push events to
 * them. Both dispatchEvent and countSubscribers drop entries whose referent has been collected, so
 * the set shrinks as subscribers go away. Every live subscriber is cast to Render, so anything
 * subscribed here must be a Render.
 */
package com.norvotor.chartfragment.data

import com.norvotor.chartfragment.render.Render
import com.norvotor.chartfragment.types.Period
import java.lang.ref.WeakReference

abstract class AbsDataProvider : DataProvider {
    /**
     * Fixed at Period.TICK; it is a val with no setter.
     */
    val period = Period.TICK
    /**
     * WeakReference keeps identity equality, so adding the same subscriber twice stores two
     * separate entries.
     */
    val subscribers = HashSet<WeakReference<DataProvider.Subscriber>>()

    fun dispatchEvent(event: DataProvider.Event) {
        val iterator = subscribers.iterator()
        while(iterator.hasNext()) {
            val subscriber = iterator.next().get()
            if (subscriber != null) {
                // A subscriber that is not a Render throws ClassCastException at this cast.
                val render = subscriber as Render
                when(event) {
                    DataProvider.Event.Update -> {
                        // Update marks the render for recalculation before handling the event.
                        // UpdateLast below calls updateLast(null) instead and still forwards
                        // Update, but it does not set needsCalc.
                        render.needsCalc = true
                        render.handleEvent(DataProvider.Event.Update)
                    }
                    DataProvider.Event.UpdateLast -> {
                        render.updateLast(null)
                        render.handleEvent(DataProvider.Event.Update)
                    }
                    DataProvider.Event.UpdateInstrument -> {
                        render.needsCalc = true
                        render.handleEvent(DataProvider.Event.UpdateInstrument)
                    }
                    // Any is received but causes no action.
                    DataProvider.Event.Any -> {

                    }
                    DataProvider.Event.RenderRemover -> {
                        render.handleEvent(DataProvider.Event.RenderRemover)
                    }
                }
            } else {
                // Removing through the iterator allows pruning while iterating, without a
                // ConcurrentModificationException.
                iterator.remove()
            }
        }
    }

    /**
     * Prunes collected references before counting, so the result counts only live subscribers.
     */
    fun countSubscribers(): Int {
        val iterator = subscribers.iterator()
        while(iterator.hasNext()) {
            if (iterator.next().get() == null) {
                iterator.remove()
            }
        }
        return subscribers.size
    }

}
