/*
 * Round-trips DataPoint5 values through DataPointStorage in a temporary folder. Each point is one
 * line of a label, five comma-separated floats and an epoch-millisecond time, separated by pipes.
 * Saving writes the lines in list order, appending adds lines at the end, and loading returns them
 * in file order. A single line with the wrong number of values makes the whole load come back
 * empty.
 */
package com.telmetor.brainstem.screens.common.composable.scrollablelinechart

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DataPointStorageTest {
    @get:Rule val dir = TemporaryFolder()

    @Test
    fun historyFileRoundTripsNewestFirstAndRejectsAMalformedFile() {
        val storage = DataPointStorage(dir.root, DataPointStorage.REST_METRICS_DATA_FILE)
        val newer = DataPoint5("Mar 2", Date(2000), 61f, 42.5f, 30f, Float.NaN, 1.5f)
        val older = DataPoint5("Mar 1", Date(1000), 60f, 40f, 29f, 55f, 1.25f)
        storage.saveDataPoints(listOf(newer, older))
        val file = File(dir.root, "Rest_metrics_V1.data")
        // NaN is written as the text NaN and read back as NaN.
        assertEquals("Mar 2|61.0,42.5,30.0,NaN,1.5|2000\nMar 1|60.0,40.0,29.0,55.0,1.25|1000\n", file.readText())
        storage.appendDataPoints(listOf(DataPoint5("Mar 3", Date(3000), 62f, 1f, 2f, 3f, 4f)))
        val loaded = storage.loadDataPoints(5).map { it as DataPoint5 }
        // The appended point comes back last, after the saved ones.
        assertEquals(listOf("Mar 2", "Mar 1", "Mar 3"), loaded.map { it.timestamp })
        assertEquals(older, loaded[1])
        // NaN is checked with isNaN rather than by comparing the whole point.
        assertTrue(loaded[0].value4.isNaN() && loaded[0].date == Date(2000))
        file.appendText("Mar 4|1.0,2.0|4000\n")
        // One malformed line at the end discards all the earlier valid lines too.
        assertTrue(storage.loadDataPoints(5).isEmpty())
    }
}
